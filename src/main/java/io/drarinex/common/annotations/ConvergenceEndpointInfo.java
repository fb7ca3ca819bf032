package io.drarinex.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares how the platform serves an endpoint. The defaults are those used when the annotation
 * is absent.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConvergenceEndpointInfo {
    String maxPayloadSize() default "200KB";
    String timeout() default "10s";
    String maintenanceMode() default "restrict";
    String[] rateLimitingPolicies() default {};
    String[] accepts() default {"application/json"};
}
