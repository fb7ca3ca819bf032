/*
 * Creates short-lived JWTs for one service to call another. Each token has the service name as
 * subject and issuer, an expiry 60 seconds after creation, an authorities claim, and
 * is_inter_service_call set to true. AuthorizationTokenValidationFilter reads that claim to mark
 * the caller as a service, with the subject as invokerService.
 */
package io.drarinex.services.security;

import com.auth0.jwt.JWT;

import io.drarinex.services.SecurityHelper;
import io.drarinex.services.constants.IServiceInfo;

import java.time.Instant;
import java.util.List;

public class JwtHelper {

    private static final long INTER_SERVICE_ACCESS_SESSION_DURATION = 60; // seconds

    /**
     * Grants exactly one authority; the token is signed with
     * SecurityHelper.getJwtAlgorithm(secret), the same call the filter uses to verify tokens.
     */
    public static String createInterServiceJWT(IServiceInfo serviceInfo, String authority, String secret) {

        return
                JWT
                        .create()
                        .withSubject(serviceInfo.getServiceName())
                        .withExpiresAt(Instant.now().plusSeconds(INTER_SERVICE_ACCESS_SESSION_DURATION))
                        .withIssuer(serviceInfo.getServiceName())
                        .withClaim("authorities", List.of(authority))
                        .withClaim("is_inter_service_call", true)
                        .sign(SecurityHelper.getJwtAlgorithm(secret));
    }

    /**
     * With an empty authorities list, the caller is recognised as a service but passes no
     * hasAuthority check.
     */
    public static String createInterServiceJWT(IServiceInfo serviceInfo, String secret) {

        return
                JWT
                        .create()
                        .withSubject(serviceInfo.getServiceName())
                        .withExpiresAt(Instant.now().plusSeconds(INTER_SERVICE_ACCESS_SESSION_DURATION))
                        .withIssuer(serviceInfo.getServiceName())
                        .withClaim("authorities", List.of())
                        .withClaim("is_inter_service_call", true)
                        .sign(SecurityHelper.getJwtAlgorithm(secret));

    }
}
