/*
 * A base for services that gives them a guard, which raises a ManagedApiException with an HTTP
 * status and code, and helpers that read the signed-in user from Spring Security's context.
 */
package io.drarinex.services.services;

import io.drarinex.common.exceptions.ManagedApiException;
import io.drarinex.services.security.ServiceAuthenticationToken;

import java.util.UUID;

import org.springframework.security.core.context.SecurityContextHolder;

public abstract class BaseService {
    // Throws when the condition holds.
    protected void assertOrThrow(boolean condition, int statusCode, String code, String message) {
        // The check is inverted: a true condition means failure.
        if(condition)
            throw new ManagedApiException(statusCode, code, message);
    }

    protected UUID getCurrentSignedInUserUUID() {
        var authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication instanceof ServiceAuthenticationToken token) {
            return token.userUuid;
        }
        // Also reached when there is no authentication.
        return null;
    }

    protected String getCurrentSignedInUserJWT() {
        // Unlike the UUID getter, this casts directly, so a missing or other authentication throws
        // instead of returning null.
        return ((ServiceAuthenticationToken)SecurityContextHolder.getContext().getAuthentication()).jwt;
    }

}
