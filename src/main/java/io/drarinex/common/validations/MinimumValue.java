/*
 * Field constraint with an inclusive lower bound given as a double, checked by
 * MinimumValueValidator; numbers and numeric strings are compared, and null or other values fail.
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
@Constraint(validatedBy = MinimumValueValidator.class)
public @interface MinimumValue {
    double value();
    String message() default "The field is lower than its minimum value.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
