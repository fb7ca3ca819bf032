/*
 * Starts the whole example on a random port with an in-memory H2 database and drives it over HTTP.
 * The tests check the response envelope, access rules, validation, request logs, migrations and
 * endpoint discovery. Tokens are built with the JWT library, signed through SecurityHelper with
 * the configured secret, and sent by the call helper, which also adds any header name/value pairs.
 * An extra controller is imported so that discovery can be checked against expressions that do not
 * use the acl bean.
 */
package io.drarinex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.JsonNode;

import io.drarinex.common.database.IDatabaseMigratorService;
import io.drarinex.services.SecurityHelper;
import io.drarinex.services.dto.ServiceEndpointDTO;
import io.drarinex.services.infrastructure.InfrastructureDiscoveryHelper;
import io.drarinex.services.security.JwtHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Logs go to target/test-logs so the logging test can read the file back, and the H2 URL replaces
 * the configured datasource.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.datasource.url=jdbc:h2:mem:example", "application.log_folder=target/test-logs"})
@Import(ExampleServiceTest.OtherExpressions.class)
class ExampleServiceTest {

    // Two endpoints whose @PreAuthorize uses Spring's own functions rather than the acl bean;
    // discovery reports both as <authorization_expression>.
    @RestController
    static class OtherExpressions {
        @PreAuthorize("permitAll()")
        @GetMapping("/example/short")
        public String shortExpression() { return ""; }

        @PreAuthorize("hasAuthority('authority::x')")
        @GetMapping("/example/other")
        public String otherExpression() { return ""; }
    }

    // A body that passes validation; author_email is present so the logging test can check that it
    // never reaches the log.
    static final String NOTE = "{\"title\":\"First\",\"text\":\"hello\",\"tag\":\"work\",\"author_email\":\"hidden@example.org\"}";

    @Autowired
    TestRestTemplate rest;

    // The same secret the service verifies with, so tokens signed here are accepted.
    @Value("${security.authentication.secret}")
    String secret;

    @Autowired
    ExampleServiceInfo serviceInfo;

    ResponseEntity<JsonNode> call(HttpMethod method, String path, String token, String body, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) httpHeaders.setBearerAuth(token);
        // headers holds names and values in turn, such as "request-id", id; an odd count would
        // index past the end of the array.
        for (int i = 0; i < headers.length; i += 2) httpHeaders.add(headers[i], headers[i + 1]);
        return rest.exchange(path, method, new HttpEntity<>(body, httpHeaders), JsonNode.class);
    }

    static void assertFailure(ResponseEntity<JsonNode> response, int status, String code) {
        assertEquals(status, response.getStatusCode().value());
        // Failures carry their code in the header of the JSON envelope, not in the body.
        assertEquals(code, response.getBody().at("/header/code").asText());
    }

    // Returns an unsigned builder so a test can change a claim, such as the expiry, before
    // signing; by default the token expires in 60 seconds.
    JWTCreator.Builder user(String... authorities) {
        return JWT.create().withSubject("alice@example.org").withExpiresAt(Instant.now().plusSeconds(60))
                .withClaim("user_uuid", UUID.randomUUID().toString()).withClaim("authorities", List.of(authorities));
    }

    String userToken(String... authorities) {
        return user(authorities).sign(SecurityHelper.getJwtAlgorithm(secret));
    }

    // Creates a note as a user holding the create authority and returns the new uuid taken from
    // the reply body.
    String createNote() {
        return call(HttpMethod.POST, "/example/notes", userToken(ExampleAuthorities.CREATE_NOTES), NOTE).getBody().at("/body/uuid").asText();
    }

    @Test
    void statusIsPublicAndUnknownPathsMethodsAndMissingTokensAreRefused() {
        ResponseEntity<JsonNode> status = call(HttpMethod.GET, "/example/status", null, null);
        assertEquals(200, status.getStatusCode().value());
        // Status needs no token, and its body wraps the service state as "value".
        assertEquals("healthy", status.getBody().at("/body/value").asText());

        assertFailure(call(HttpMethod.GET, "/example/nothing", null, null), 404, "err_api_resource_not_found");
        assertFailure(call(HttpMethod.DELETE, "/example/status", null, null), 405, "err_method_not_allowed");
        // Listing without any token is refused as access denied.
        assertFailure(call(HttpMethod.GET, "/example/notes", null, null), 403, "err_acl_access_denied");
    }

    @Test
    void creatingANoteNeedsAValidTokenHoldingTheAuthority() throws Exception {
        String requestId = UUID.randomUUID().toString(), parentId = UUID.randomUUID().toString();
        // The request-id and parent-request-id headers are expected back in the response header.
        ResponseEntity<JsonNode> created = call(HttpMethod.POST, "/example/notes", userToken(ExampleAuthorities.CREATE_NOTES), NOTE,
                "request-id", requestId, "parent-request-id", parentId);
        assertEquals(200, created.getStatusCode().value());
        assertEquals(requestId, created.getBody().at("/header/request_id").asText());
        assertEquals(parentId, created.getBody().at("/header/parent_request_id").asText());
        assertEquals("alice@example.org", created.getBody().at("/body/created_by").asText());

        // A valid token that lacks the authority is denied.
        assertFailure(call(HttpMethod.POST, "/example/notes", userToken(), NOTE), 403, "err_acl_access_denied");
        // An expiry five seconds in the past produces its own error code, separate from access
        // denied.
        String expired = user(ExampleAuthorities.CREATE_NOTES).withExpiresAt(Instant.now().minusSeconds(5)).sign(SecurityHelper.getJwtAlgorithm(secret));
        assertFailure(call(HttpMethod.POST, "/example/notes", expired, NOTE), 403, "err_authorization_token_expired");

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp521r1"));
        KeyPair other = generator.generateKeyPair();
        // A token signed with a freshly generated EC key that the service does not hold is refused
        // as access denied.
        String otherKey = user(ExampleAuthorities.CREATE_NOTES).sign(Algorithm.ECDSA512((ECPublicKey) other.getPublic(), (ECPrivateKey) other.getPrivate()));
        assertFailure(call(HttpMethod.POST, "/example/notes", otherKey, NOTE), 403, "err_acl_access_denied");
    }

    @Test
    void invalidBodiesPathVariablesAndMissingNotesAreRejected() {
        ResponseEntity<JsonNode> invalid = call(HttpMethod.POST, "/example/notes", userToken(ExampleAuthorities.CREATE_NOTES),
                "{\"title\":\"\",\"text\":\"t\",\"tag\":\"garden\",\"author_email\":\"nobody\"}");
        assertFailure(invalid, 400, "err_api_invalid_data");
        List<String> fields = invalid.getBody().at("/body/errors").findValuesAsText("field");
        // text passes, so exactly the three failing fields are reported, in the order they are
        // declared; errors found in a body carry location "body".
        assertEquals(List.of("title", "tag", "author_email"), fields);
        assertEquals("body", invalid.getBody().at("/body/errors/0/location").asText());

        // Any signed-in caller may read, so a token with no authorities is enough; the malformed
        // id fails with location "url".
        ResponseEntity<JsonNode> badPath = call(HttpMethod.GET, "/example/notes/not-a-uuid", userToken(), null);
        assertFailure(badPath, 400, "err_api_invalid_data");
        assertEquals("url", badPath.getBody().at("/body/errors/0/location").asText());

        // A random id matches no note, which gives a 404.
        assertFailure(call(HttpMethod.GET, "/example/notes/" + UUID.randomUUID(), userToken(), null), 404, "err_note_not_found");
        String uuid = createNote();
        assertEquals("First", call(HttpMethod.GET, "/example/notes/" + uuid, userToken(), null).getBody().at("/body/title").asText());
    }

    @Test
    void onlyServicesListTheNotes() {
        String uuid = createNote();
        // A token made for the service itself from its info and the shared secret.
        ResponseEntity<JsonNode> list = call(HttpMethod.GET, "/example/notes", JwtHelper.createInterServiceJWT(serviceInfo, secret), null);
        assertEquals(200, list.getStatusCode().value());
        assertTrue(list.getBody().at("/body").findValuesAsText("uuid").contains(uuid));

        // A user token is denied here even when it holds the create authority.
        assertFailure(call(HttpMethod.GET, "/example/notes", userToken(ExampleAuthorities.CREATE_NOTES), null), 403, "err_acl_access_denied");
    }

    @Test
    void eachRequestLeavesALogWithTheTokenSignatureAndSkippedFieldMasked() throws Exception {
        String requestId = UUID.randomUUID().toString();
        String token = userToken(ExampleAuthorities.CREATE_NOTES);
        String uuid = call(HttpMethod.POST, "/example/notes", token, NOTE, "request-id", requestId).getBody().at("/body/uuid").asText();

        // Each request's log is written to a file named after its request id with the .crl suffix.
        String log = Files.readString(Path.of("target/test-logs", requestId + ".crl"));
        assertTrue(log.contains(uuid));
        // Everything after the last dot, which is the signature, is logged as eleven asterisks;
        // for example "a.b.c" is logged as "a.b.***********".
        assertTrue(log.contains(token.substring(0, token.lastIndexOf('.') + 1) + "***********"));
        // The value of the SkipFieldLogging field must not appear in the log.
        assertFalse(log.contains("hidden@example.org"));
    }

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    IDatabaseMigratorService migrator;

    @Test
    void theMigrationRunsOnceAndIsRecorded() {
        // Running the migrator on top of whatever ran at startup must still leave a single
        // recorded row for the single script.
        migrator.migrateDatabase();
        assertEquals(List.of("001_create_notes.sql"), jdbc.queryForList("SELECT migration_name FROM database_migrations", String.class));
    }

    @Autowired
    InfrastructureDiscoveryHelper discoveryHelper;

    @Test
    void discoveryListsEachEndpointWithItsAuthorizationAndLimits() {
        // Endpoints are keyed by method plus URL pattern, for example "GET /example/notes/{uuid}";
        // toMap throws if two endpoints share a key.
        Map<String, ServiceEndpointDTO> endpoints = discoveryHelper.loadServiceExposedURLs().stream()
                .collect(Collectors.toMap(e -> e.getMethod() + " " + e.getUrl(), e -> e));
        // The acl calls allowAll, isSignedIn and isService are reported as @allow_all, @signed_in
        // and @service_call.
        assertEquals("@allow_all", endpoints.get("GET /example/status").getExpectedAuthorization());
        assertEquals(ExampleAuthorities.CREATE_NOTES, endpoints.get("POST /example/notes").getExpectedAuthorization());
        assertEquals("@signed_in", endpoints.get("GET /example/notes/{uuid}").getExpectedAuthorization());

        ServiceEndpointDTO list = endpoints.get("GET /example/notes");
        assertEquals("@service_call", list.getExpectedAuthorization());
        assertFalse(list.isExposedThroughGateway());
        // These are the ConvergenceEndpointInfo defaults: 200KB is 200 × 1024 = 204800 bytes, and
        // 10s is 10000 milliseconds.
        assertEquals(204800, list.getMaxPayloadSize());
        assertEquals(10000, list.getTimeout());
        // The policy max_per_ip:100:1m parses to a count of 100 over a duration of 60 seconds.
        assertEquals(60, list.getRateLimitingPolicy().get(0).getDuration());
        assertEquals(100, list.getRateLimitingPolicy().get(0).getCount());
        assertTrue(endpoints.get("GET /example/status").isExposedThroughGateway());
        // Expressions that do not call the acl bean are reported with this placeholder.
        assertEquals("<authorization_expression>", endpoints.get("GET /example/short").getExpectedAuthorization());
        assertEquals("<authorization_expression>", endpoints.get("GET /example/other").getExpectedAuthorization());
    }
}
