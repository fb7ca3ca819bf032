/*
 * Authentication that AuthorizationTokenValidationFilter stores in the security context, carrying
 * the raw token, the user UUID, the invoking service and the email copied from the principal.
 */
package io.drarinex.services.security;

import java.util.Collection;
import java.util.UUID;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ServiceAuthenticationToken extends UsernamePasswordAuthenticationToken {

    public UUID userUuid;
    public String jwt;

    /**
     * The filter sets exactly one of these two flags to true for each request it authenticates.
     */
    public boolean isUser = false;
    public boolean isService = false;

    public String invokerService;
    public String email = null;

    public ServiceAuthenticationToken(String principal, Object credentials, Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
        this.email = principal;
    }
}
