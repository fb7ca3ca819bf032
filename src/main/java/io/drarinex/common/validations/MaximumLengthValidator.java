/*
 * initialize keeps the annotation's limit for every later isValid call, which compares
 * String.length in UTF-16 units: with value 3, "abc" passes and "abcd" fails.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class MaximumLengthValidator implements ConstraintValidator<MaximumLength, Object> {

    private int limit;

    @Override
    public void initialize(MaximumLength annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && s.length() <= limit;
    }
}
