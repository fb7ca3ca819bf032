package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class MaximumValueValidator implements ConstraintValidator<MaximumValue, Object> {

    private double limit;

    @Override
    public void initialize(MaximumValue annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        Double number = MinimumValueValidator.toDouble(value);
        return number != null && number <= limit;
    }
}
