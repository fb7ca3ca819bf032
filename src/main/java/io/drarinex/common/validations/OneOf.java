/*
 * Field constraint listing the allowed strings in value, checked by OneOfValidator against the
 * field's toString form, so it can also be put on non-String fields.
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
@Constraint(validatedBy = OneOfValidator.class)
public @interface OneOf {
    String[] value();
    String message() default "The field is not one of the allowed values.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
