/*
 * Spring configuration that fixes how a request is secured: the token filter sits in the security
 * filter chain just before exception translation, every URL is let through at the HTTP level, and
 * both an access denial and missing authentication end in postAccessDenied, which writes a 403
 * JSON failure. Unauthenticated callers therefore get 403, never 401. The log serializer bean
 * reads application.log_folder and application.mode.
 */
package io.drarinex.services;

import io.drarinex.common.dto.FailureInfoDTO;
import io.drarinex.common.helpers.ConvergenceHelpers;
import io.drarinex.common.helpers.JsonHelper;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.observability.ILogSerializer;
import io.drarinex.services.observability.serializers.JsonLogSerializer;
import io.drarinex.services.security.AccessControlLayer;
import io.drarinex.services.security.AuthorizationTokenValidationFilter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.ExceptionTranslationFilter;

/**
 * Wires the library into a service: the "acl" bean, the request log serializer, and a stateless
 * security chain in which AuthorizationTokenValidationFilter authenticates and method security
 * makes the checks.
 */
@Configuration
@EnableMethodSecurity
public class ServicesConfiguration
{
    @Bean("acl")
    public AccessControlLayer acl()
    {
        return new AccessControlLayer();
    }

    /**
     * Writes to the folder named by application.log_folder, made when missing; compact in
     * production.
     */
    @Bean
    public ILogSerializer logSerializer(@Value("${application.log_folder}") String logFolder,
                                        @Value("${application.mode}") String mode)
    {
        // mkdirs also creates missing parent folders and leaves an existing folder alone; its
        // result is not checked.
        new File(logFolder).mkdirs();
        // The comparison is exact and case-sensitive: "production" selects compact output, while
        // "Production" or "prod" do not.
        return new JsonLogSerializer(logFolder, mode.equals("production"));
    }

    /**
     * The filter runs before ExceptionTranslationFilter, so a @PreAuthorize denial is answered by
     * the handlers below instead of reaching the filter as an unexpected failure.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, AuthorizationTokenValidationFilter filter) throws Exception
    {
        // No HTTP session holds the security context, so each request is authenticated again by
        // the filter; since every URL is permitted here, access is only refused by method
        // security, whose denial, like a missing authentication, is turned into the same 403
        // answer.
        return http
                .csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
                .exceptionHandling(handling -> handling
                        .accessDeniedHandler((request, response, ex) -> postAccessDenied(request, response))
                        .authenticationEntryPoint((request, response, ex) -> postAccessDenied(request, response)))
                .addFilterBefore(filter, ExceptionTranslationFilter.class)
                .build();
    }

    /**
     * The filter runs inside the security chain only, not a second time as a servlet filter.
     */
    @Bean
    public FilterRegistrationBean<AuthorizationTokenValidationFilter> tokenFilterRegistration(AuthorizationTokenValidationFilter filter)
    {
        FilterRegistrationBean<AuthorizationTokenValidationFilter> registration = new FilterRegistrationBean<>(filter);
        // Spring Boot adds each Filter bean to the servlet container on its own; disabling this
        // registration leaves only the security chain placement.
        registration.setEnabled(false);
        return registration;
    }

    /**
     * Builds the failure body by hand, copying the request and parent request ids that
     * ConvergenceHelpers reads from the request, because this handler runs outside the
     * controllers.
     */
    private static void postAccessDenied(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        FailureInfoDTO failure = new FailureInfoDTO();
        failure.setHttpStatusCode(HttpStatus.FORBIDDEN.value());
        failure.setCode("err_acl_access_denied");
        failure.setMessage("You don't have access to perform this operation. Please contact your administrator.");
        failure.setRequestId(ConvergenceHelpers.getRequestIdFromRequest(request));
        failure.setParentRequestId(ConvergenceHelpers.getParentRequestIdFromRequest(request));

        // Status and content type are set before the body, since they cannot change once writing
        // commits the response.
        response.setStatus(failure.getHttpStatusCode());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.getOutputStream().write(JsonHelper.asJsonString(ApiResponse.from(failure)).getBytes(StandardCharsets.UTF_8));
    }
}
