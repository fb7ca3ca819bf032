/*
 * Passes a non-null value whose toString equals one allowed string exactly, case included: with
 * {"red","blue"}, "red" passes and "Red" fails; an Integer 3 needs "3".
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;

public class OneOfValidator implements ConstraintValidator<OneOf, Object> {

    private String[] limit;

    @Override
    public void initialize(OneOf annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value != null && Arrays.asList(limit).contains(value.toString());
    }
}
