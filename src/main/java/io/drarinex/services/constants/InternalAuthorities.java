/*
 * Holds a fixed authority string, named for internal user-profile access.
 */
package io.drarinex.services.constants;

public class InternalAuthorities {

    public static final String GET_USER_PROFILE_AUTHORITY = "authority::internal_services.authentication.get_user_profile";

}
