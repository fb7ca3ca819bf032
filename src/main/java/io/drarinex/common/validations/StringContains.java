/*
 * Field constraint carrying the text to look for in value, checked by StringContainsValidator; the
 * match is case-sensitive, and null or non-String fields fail.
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
@Constraint(validatedBy = StringContainsValidator.class)
public @interface StringContains {
    String value();
    String message() default "The field does not contain the expected text.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
