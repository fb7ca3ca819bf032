/*
 * Keeps the annotation's text and passes a String containing it anywhere: with value "-id",
 * "user-id-7" passes and "userid" fails.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StringContainsValidator implements ConstraintValidator<StringContains, Object> {

    private String limit;

    @Override
    public void initialize(StringContains annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && s.contains(limit);
    }
}
