package io.drarinex.services.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import io.drarinex.common.exceptions.ManagedApiException;
import io.drarinex.services.SecurityHelper;
import io.drarinex.services.constants.IServiceInfo;

import java.io.StringWriter;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.Test;

class JwtHelperTest {

    static final IServiceInfo SERVICE = new IServiceInfo() {
        public String getServicePackage() { return "io.test"; }
        public String getServiceName() { return "test-service"; }
        public String getServiceVersion() { return "1"; }
        public String getServiceVersionHash() { return "h"; }
    };

    /**
     * A new P-521 key pair as a PEM on one line with escaped newlines, as the property holds it.
     */
    static String newSecret() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("secp521r1"));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(generator.generateKeyPair());
        }
        return pem.toString().replace("\n", "\\n");
    }

    @Test
    void interServiceTokenVerifiesOnlyWithItsKeyAndBeforeExpiry() throws Exception {
        String secret = newSecret();
        JWTVerifier verifier = JWT.require(SecurityHelper.getJwtAlgorithm(secret)).build();

        DecodedJWT jwt = SecurityHelper.verifyJwt(verifier, JwtHelper.createInterServiceJWT(SERVICE, secret));
        assertEquals("test-service", jwt.getSubject());
        assertTrue(jwt.getClaim("is_inter_service_call").asBoolean());

        String otherKey = JwtHelper.createInterServiceJWT(SERVICE, "authority::x", newSecret());
        ManagedApiException wrongKey = assertThrows(ManagedApiException.class, () -> SecurityHelper.verifyJwt(verifier, otherKey));
        assertEquals(403, wrongKey.getHttpStatusCode());
        assertEquals("err_acl_access_denied", wrongKey.getCode());

        Algorithm algorithm = SecurityHelper.getJwtAlgorithm(secret);
        String expired = JWT.create().withSubject("a@b.io").withExpiresAt(Instant.now().minusSeconds(5)).sign(algorithm);
        ManagedApiException expiredEx = assertThrows(ManagedApiException.class, () -> SecurityHelper.verifyJwt(verifier, expired));
        assertEquals(403, expiredEx.getHttpStatusCode());
        assertEquals("err_authorization_token_expired", expiredEx.getCode());
    }
}
