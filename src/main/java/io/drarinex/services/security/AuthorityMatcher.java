/*
 * Exact, case-sensitive comparison that, unlike AccessControlLayer.hasAuthority, gives the
 * wildcard no special meaning.
 */
package io.drarinex.services.security;

public class AuthorityMatcher {

    public static boolean matches(String actual, String required) {
        return actual.equals(required);
    }
}
