/*
 * Field constraint checked by AlphaNumericalCharactersOnlyValidator; the field passes only when it
 * holds a String made of letters and digits, so null, other types and punctuation fail.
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
@Constraint(validatedBy = AlphaNumericalCharactersOnlyValidator.class)
public @interface AlphaNumericalCharactersOnly {
    String message() default "The field may contain only letters and digits.";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
