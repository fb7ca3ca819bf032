/*
 * Field constraint checked by ValidateBase64Validator, which decodes the whole string; null and
 * non-String values fail, and a failure reports the default message below.
 */
package io.drarinex.common.validations;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidateBase64Validator.class)
public @interface ValidateBase64 {
    String message() default "The field is not valid Base64.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
