/*
 * Negated check, but null and other types still fail because the instanceof test comes first: with
 * value "admin", "user1" passes and "sysadmin" fails.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StringNotContainsValidator implements ConstraintValidator<StringNotContains, Object> {

    private String limit;

    @Override
    public void initialize(StringNotContains annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && !s.contains(limit);
    }
}
