/*
 * Negated suffix check that still requires a String, so null fails: with value ".tmp", "a.txt" and
 * "a.TMP" pass while "a.tmp" fails.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StringNotEndsWithValidator implements ConstraintValidator<StringNotEndsWith, Object> {

    private String limit;

    @Override
    public void initialize(StringNotEndsWith annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && !s.endsWith(limit);
    }
}
