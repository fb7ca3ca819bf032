package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class MinimumValueValidator implements ConstraintValidator<MinimumValue, Object> {

    private double limit;

    @Override
    public void initialize(MinimumValue annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        Double number = toDouble(value);
        return number != null && number >= limit;
    }

    /**
     * A number, or a string that ValidationHelper.isValidDouble accepts; anything else is null.
     */
    static Double toDouble(Object value) {
        if (value instanceof Number n) return n.doubleValue();
        if (value instanceof String s && ValidationHelper.isValidDouble(s)) return Double.parseDouble(s);
        return null;
    }
}
