package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StringStartsWithValidator implements ConstraintValidator<StringStartsWith, Object> {

    private String limit;

    @Override
    public void initialize(StringStartsWith annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && s.startsWith(limit);
    }
}
