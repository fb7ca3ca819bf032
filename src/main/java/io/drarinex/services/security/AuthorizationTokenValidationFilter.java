/*
 * Authenticates each request with a bearer JWT before it reaches a controller. It first resolves
 * the handler: no handler yields a JSON 404 or 405, and a method annotated
 * @NoAuthorizationRequired passes straight through. Any other request needs an Authorization
 * header of the form "Bearer <token>". A verified token becomes a ServiceAuthenticationToken
 * stored in SecurityContextHolder before the chain continues. Exceptions from the rest of the
 * chain become JSON ApiResponse bodies in callNextFilter, so every failure reaches the client in
 * the same format.
 */
package io.drarinex.services.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import io.drarinex.common.annotations.NoAuthorizationRequired;
import io.drarinex.common.dto.FailureInfoDTO;
import io.drarinex.common.exceptions.ManagedApiException;
import io.drarinex.common.helpers.ConvergenceHelpers;
import io.drarinex.common.helpers.JsonHelper;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.SecurityHelper;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Component
public class AuthorizationTokenValidationFilter extends OncePerRequestFilter {

	/**
	 * Property from which SecurityHelper builds the algorithm that incoming tokens are verified
	 * with.
	 */
	@Value("${security.authentication.secret}")
	private String secret;

	/**
	 * Compared with "production" in callNextFilter to decide whether raw exception messages are
	 * returned to clients.
	 */
	@Value("${application.mode}")
	private String mode;

	@Autowired
	private RequestMappingHandlerMapping mapper;
	
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		// Used only in error messages.
		var path = ConvergenceHelpers.coalese(request.getServletPath(), request.getPathInfo());

		// Single-element array used as an out parameter, so getHandlerForURL can hand back both
		// the handler and the exception that explains a missing one.
		Exception[] findingHandlerException = new Exception[] { null };
		var handler = getHandlerForURL(request, findingHandlerException);

		if (handler == null) {
			postNotFoundOrMethodNotAllowed(request, response, path, findingHandlerException[0]);
			return;
		}

		// Public endpoints skip token handling entirely, so no authentication is set for them.
		if (isPublicURL(handler)) {
			callNextFilter(request, response, filterChain);
			return;
		}

		var authHeader = request.getHeader("Authorization");

		// A missing header, or one not starting with exactly "Bearer ", yields null and the 403
		// below; "Bearer " with nothing after it yields an empty token, which goes on to
		// verification.
		String token = getToken(authHeader);

		if (token != null) {

			try {
				processAuthorizationToken(request, response, filterChain, token);
			} catch (Exception ex) {
				HttpStatus status = HttpStatus.FORBIDDEN;
				FailureInfoDTO failure = new FailureInfoDTO();
				failure.setHttpStatusCode(status.value());
				failure.setCode("err_acl_access_denied");
				failure.setMessage("The authorization token verification failed.");
				failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
				failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));
				postResponse(response, status, failure);
			}

		} else {
			HttpStatus status = HttpStatus.FORBIDDEN;
			FailureInfoDTO failure = new FailureInfoDTO();
			failure.setHttpStatusCode(status.value());
			failure.setCode("err_acl_access_denied");
			failure.setMessage(String.format("The authorization token is invalid for path %s.", path));
			failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
			failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));
			postResponse(response, status, failure);
		}
	}

	/**
	 * Only HttpRequestMethodNotSupportedException, which Spring's mapping throws when a path
	 * exists but not for this HTTP method, gives 405. A null exception from an unmatched path, or
	 * any other exception, gives 404. Example: DELETE on a GET-only /x gives "Unable to find
	 * resource at path DELETE /x.".
	 */
	private void postNotFoundOrMethodNotAllowed(HttpServletRequest request, HttpServletResponse response, String path, Exception ex) throws IOException {

		var failure = new FailureInfoDTO();
		HttpStatus status = null;

		if (ex instanceof HttpRequestMethodNotSupportedException) {
			status = HttpStatus.METHOD_NOT_ALLOWED;
			failure.setHttpStatusCode(status.value());
			failure.setCode("err_method_not_allowed");
			failure.setMessage(String.format("Unable to find resource at path %s %s.", request.getMethod().toUpperCase(), path));
		}
		else {
			status = HttpStatus.NOT_FOUND;
			failure.setHttpStatusCode(status.value());
			failure.setCode("err_api_resource_not_found");
			failure.setMessage(String.format("Unable to find resource at path %s.", path));
		}

		failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
		failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));

		postResponse(response, status, failure);
	}

	/**
	 * getHandler returns null when nothing matches; when it throws, the exception is stored and
	 * null returned, so both cases reach the 404/405 response.
	 */
	private HandlerExecutionChain getHandlerForURL(HttpServletRequest request, Exception[] findingHandlerException) {
		try {
			return mapper.getHandler(request);
		} catch(Exception e) {
			findingHandlerException[0] = e;
			return null;
		}
	}

	/**
	 * Runs the rest of the chain and turns any exception into a JSON response instead of letting
	 * it reach the servlet container.
	 */
	private void callNextFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		try {
			filterChain.doFilter(request, response);
		}
		catch (Exception ex) {

			// Only the direct cause is inspected, so a ManagedApiException counts when wrapped one
			// level deep; thrown unwrapped, it takes the 500 branch.
			if (ex.getCause() instanceof ManagedApiException) {

				var mex = ((ManagedApiException)ex.getCause());

				var failure = new FailureInfoDTO();
				failure.setHttpStatusCode(mex.getHttpStatusCode());
				failure.setCode(mex.getCode());
				failure.setMessage(mex.getMessage());
				failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
				failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));

				var apiResponse = ApiResponse.from(failure);

				// Error details, when present, replace the failure as the body, and the header's
				// body type is set to match; the status still comes from the exception.
				if (mex.getErrorDetails() != null) {
					apiResponse.body = mex.getErrorDetails();
					apiResponse.header.setBodyType(apiResponse.body.getResponseBodyType());
				}

				postResponse(response, failure.getHttpStatusCode(), apiResponse);
			}
			else {

				var failure = new FailureInfoDTO();
				failure.setHttpStatusCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
				failure.setCode("err_api_internal_error");

				// The mode must equal exactly "production" for the generic text to be used; in any
				// other mode the exception's own message goes to the client.
				if (mode.equals("production"))
					failure.setMessage("An unexpected error happened during API execution");
				else
					failure.setMessage(ex.getMessage());

				failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
				failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));
				postResponse(response, failure.getHttpStatusCode(), failure);
			}

		}
	}

	protected boolean isPublicURL(HandlerExecutionChain handlerChain) {

		var handler = handlerChain.getHandler();
		if (!(handler instanceof HandlerMethod))
			return false;

		Annotation[] annotations = ((HandlerMethod)handler).getMethod().getAnnotations();
		
		for(var annotation : annotations)
			if (annotation instanceof NoAuthorizationRequired)
				return true;
		
		return false;
	}

	private static void postResponse(HttpServletResponse response, HttpStatus status, FailureInfoDTO failure) throws IOException {
		postResponse(response, status.value(), ApiResponse.from(failure));
	}

	private static void postResponse(HttpServletResponse response, int status, FailureInfoDTO failure) throws IOException {
		postResponse(response, status, ApiResponse.from(failure));
	}

	/**
	 * Content type and status are set before the body is written, because they cannot change once
	 * the response is committed.
	 */
	private static void postResponse(HttpServletResponse response, int status, ApiResponse apiResponse) throws IOException {
		response.setContentType(MediaType.APPLICATION_JSON_VALUE);
		response.setStatus(status);

		response.getOutputStream().write(
				JsonHelper.asJsonString(apiResponse).getBytes(StandardCharsets.UTF_8)
		);
	}


	/**
	 * Verifies the token, maps its claims to a ServiceAuthenticationToken and continues the chain.
	 * Without is_inter_service_call it is a user token, with userUuid parsed from user_uuid when
	 * present. When that claim is true it is a service call whose invoker is the subject; when
	 * false it throws, ending in the caller's 403.
	 */
	private void processAuthorizationToken(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, String token) throws IOException, ServletException {

		// Verify JWT standards and sign
		JWTVerifier verifier = JWT.require(SecurityHelper.getJwtAlgorithm(secret)).build();

		DecodedJWT jwt = null;

		try {
			// A verification failure reported as ManagedApiException is answered with that
			// exception's own status, code and message, and the chain does not continue.
			jwt = SecurityHelper.verifyJwt(verifier, token);
		} catch (ManagedApiException ex) {
			var failure = new FailureInfoDTO();
			failure.setHttpStatusCode(ex.getHttpStatusCode());
			failure.setCode(ex.getCode());
			failure.setMessage(ex.getMessage());
			postResponse(response, HttpStatus.valueOf(ex.getHttpStatusCode()), failure);
			return;
		}

		// Verify API specific and custom requirements
		// Email
		// Authorities
		var email = jwt.getSubject();
		var userUuid = jwt.getClaim("user_uuid").asString();

		List<GrantedAuthority> authorities = new ArrayList<>();

		// A missing authorities claim leaves the list empty; each array entry becomes one
		// SimpleGrantedAuthority, matched exactly by AccessControlLayer.hasAuthority.
		if (!jwt.getClaim("authorities").isMissing()) {
			Arrays
					.stream(jwt.getClaim("authorities").asArray(String.class))
					.forEach((role) -> authorities.add(new SimpleGrantedAuthority(role)));
		}

		// Process Authorization
		ServiceAuthenticationToken authenticationToken = new ServiceAuthenticationToken(email, null, authorities);

		Claim internalServiceCallClaim = jwt.getClaim("is_inter_service_call");

		if (internalServiceCallClaim.isMissing()) {

			if (!jwt.getClaim("user_uuid").isMissing())
				authenticationToken.userUuid = UUID.fromString(userUuid);

			authenticationToken.isUser = true;
		}
		else {

			if (internalServiceCallClaim.asBoolean()) {
				authenticationToken.isService = true;
				authenticationToken.invokerService = jwt.getSubject();
			}
			else {

				throw new ManagedApiException(
						HttpStatus.BAD_REQUEST.value(),
						"err_acl_access_denied",
						"The provided JWT is not valid.");
			}
		}

		authenticationToken.jwt = token;

		// Authentication is set before the chain continues, so controllers and AccessControlLayer
		// see it for this request.
		SecurityContextHolder.getContext().setAuthentication(authenticationToken);
		callNextFilter(request, response, filterChain);
	}

	/**
	 * Example: "Bearer abc" gives "abc". The prefix is case-sensitive and needs exactly one space,
	 * so "bearer abc" gives null.
	 */
	private String getToken(String header) {

		if (header != null && header.startsWith("Bearer "))
			return header.substring("Bearer ".length());
		
		return null;
	}

	public String getKey() {
		return secret;
	}
}
