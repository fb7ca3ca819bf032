/*
 * Boolean access checks that AccessControlLayer answers from the current security context.
 */
package io.drarinex.services.security;

public interface IAccessControlLayer {

	boolean allowAll();
	boolean isSignedIn();
	boolean notSignedIn();
	boolean hasAuthority(String authority);
	boolean isService();
	boolean isSystemAdmin();

}
