/*
 * Field constraint with a required inclusive limit in value, checked by MaximumLengthValidator;
 * only String fields can pass, so null fails even though it has no length to exceed.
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
@Constraint(validatedBy = MaximumLengthValidator.class)
public @interface MaximumLength {
    int value();
    String message() default "The field is longer than its maximum length.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
