/*
 * Answers access questions from the Authentication that SecurityContextHolder holds for the
 * current thread: whether a ServiceAuthenticationToken or an anonymous token is present, whether
 * its service flag is set, and whether an authority, or the wildcard authority::*, is granted.
 */
package io.drarinex.services.security;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class AccessControlLayer  implements IAccessControlLayer {

	public AccessControlLayer() {
	}
	
	@Override
	public boolean allowAll() {
		return true;
	}

	@Override
	public boolean isSignedIn() {

		// Only tokens set by AuthorizationTokenValidationFilter count as signed in; any other
		// authentication type is neither signed in nor, unless anonymous, notSignedIn.
		var auth = SecurityContextHolder.getContext().getAuthentication();
		return auth instanceof ServiceAuthenticationToken;
	}

	@Override
	public boolean notSignedIn() {
		var auth = SecurityContextHolder.getContext().getAuthentication();
		return (auth instanceof AnonymousAuthenticationToken);
	}
	
	@Override
	public boolean hasAuthority(String authority) {
		
		// Authorities are compared by exact SimpleGrantedAuthority equality, and holding
		// authority::* satisfies every check, which is what isSystemAdmin tests.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		
		return
			authentication.getAuthorities().contains(new SimpleGrantedAuthority(authority)) ||
			authentication.getAuthorities().contains(new SimpleGrantedAuthority("authority::*"));
	}
	
	@Override
	public boolean isService() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		return  (authentication instanceof ServiceAuthenticationToken) && ((ServiceAuthenticationToken)authentication).isService;
	}

	@Override
	public boolean isSystemAdmin() {
		return hasAuthority("authority::*");
	}
}
