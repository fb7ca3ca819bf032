/*
 * Builds an ECDSA-512 JWT algorithm from a PEM-encoded EC key pair held as text, and verifies
 * tokens, mapping bad signatures and expiry to 403 API errors.
 */
package io.drarinex.services;

import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;

import io.drarinex.common.exceptions.ManagedApiException;
import io.drarinex.common.helpers.ExceptionHelper;

import java.io.StringReader;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.springframework.http.HttpStatus;

public class SecurityHelper {
    public static Algorithm getJwtAlgorithm(String ecKey) {
        return ExceptionHelper.executeWithValue(() -> {
            // Turn escaped newlines into real ones and drop quotes before parsing the PEM
            String pem = ecKey.replace("\\n", "\n").replace("\"" , "");

            PEMParser pemParser = new PEMParser(new StringReader(pem));
            // The cast requires a PEM block that the parser returns as a key pair, such as an EC
            // private key block; both halves are then converted to JCA keys so the algorithm can
            // both sign and verify.
            PEMKeyPair pemKeyPair = (PEMKeyPair) pemParser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            KeyPair keyPair = converter.getKeyPair(pemKeyPair);
            pemParser.close();
            ECPrivateKey privateKey = (ECPrivateKey) keyPair.getPrivate();
            ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();

            return Algorithm.ECDSA512(publicKey, privateKey);
        });
    }

    public static DecodedJWT verifyJwt(JWTVerifier verifier, String token) {
        try {
            // Other verification failures, such as a malformed token or mismatched claims, are not
            // caught here and propagate as the library's own exceptions.
            return verifier.verify(token);
        } catch (SignatureVerificationException ex) {
            throw new ManagedApiException(HttpStatus.FORBIDDEN.value(), "err_acl_access_denied", "The authorization token signature is invalid.");
        } catch (TokenExpiredException ex) {
            throw new ManagedApiException(HttpStatus.FORBIDDEN.value(), "err_authorization_token_expired", "The authorization token is expired, please sign-in again.");
        }
    }
}
