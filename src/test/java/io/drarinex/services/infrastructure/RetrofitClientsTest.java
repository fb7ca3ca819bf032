package io.drarinex.services.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.RegisterServiceAuthorityRequest;
import io.drarinex.services.infrastructure.dto.SendEmailRequest;
import io.drarinex.services.infrastructure.dto.ServiceConnectionDetailsResponse;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RetrofitClientsTest {

    record Call(String path, String authorization, JsonNode body) {}

    final ObjectMapper mapper = new ObjectMapper();
    final List<Call> calls = new ArrayList<>();
    HttpServer server;
    String url;
    int replyStatus = 200;
    String reply = "{\"header\":{\"http_status_code\":200,\"code\":\"ok\"},\"body\":{\"value\":true}}";

    /**
     * Discovery answers with this server's own address; every other path gets the reply set by the test.
     */
    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.add(new Call(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
                    mapper.readTree(exchange.getRequestBody())));
            boolean discovery = exchange.getRequestURI().getPath().equals("/infrastructure/get-service-info");
            byte[] content = (discovery
                    ? "{\"header\":{\"http_status_code\":200},\"body\":{\"host\":\"127.0.0.1\",\"port\":" + server.getAddress().getPort() + "}}"
                    : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(discovery ? 200 : replyStatus, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void registerAuthorityFindsTheServiceThroughDiscoveryAndSendsTheBearerToken() {
        RegisterServiceAuthorityRequest request = new RegisterServiceAuthorityRequest();
        request.setUuid(UUID.randomUUID());
        request.setAuthority("authority::notes.create");
        request.setDisplayName("Create notes");
        request.setTier(2);

        ApiResponse<AtomicValueDTO<Boolean>> response = new AuthenticationRegisterAuthoritiesService(url, "service-token").registerAuthority(request);

        assertTrue(response.wasSuccessful());
        assertTrue(response.body.getValue());
        assertEquals("/infrastructure/get-service-info", calls.get(0).path());
        assertEquals("authentication-service", calls.get(0).body().get("service_name").asText());
        Call call = calls.get(1);
        assertEquals("/authentication/internal-services/register-authority", call.path());
        assertEquals("Bearer service-token", call.authorization());
        assertEquals("Create notes", call.body().get("display_name").asText());
        assertEquals(request.getUuid().toString(), call.body().get("uuid").asText());
    }

    @Test
    void emailSendCarriesTheRemoteFailureToTheCaller() {
        EmailService emailService = new EmailService(url, "service-token");
        SendEmailRequest request = new SendEmailRequest();
        request.setRecipient("bob@example.org");
        request.setSubject("Hello");

        assertTrue(emailService.send(request).body.getValue());
        assertEquals("/email/send", calls.get(1).path());
        assertEquals("bob@example.org", calls.get(1).body().get("recipient").asText());

        replyStatus = 400;
        reply = "{\"header\":{\"http_status_code\":400,\"code\":\"err_api_invalid_data\",\"message\":\"No recipient.\"},"
                + "\"body\":{\"code\":\"err_api_invalid_data\",\"http_status_code\":400,\"message\":\"No recipient.\"}}";
        ApiResponse<AtomicValueDTO<Boolean>> failure = emailService.send(new SendEmailRequest());
        assertEquals(400, failure.header.getHttpStatusCode());
        assertEquals("err_api_invalid_data", failure.header.getCode());
        assertEquals("No recipient.", failure.header.getMessage());
    }

    @Test
    void anUnreachableServerGivesA500WithTheExceptionMessage() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiResponse<ServiceConnectionDetailsResponse> response =
                new InfrastructureMicroService("http://127.0.0.1:" + closedPort, "t").getServiceConnectionDetails("email-service");
        assertEquals(500, response.header.getHttpStatusCode());
        assertEquals("err_api_internal_error", response.header.getCode());
        assertNotNull(response.header.getMessage());
    }
}
