/*
 * Keeps the annotation's suffix and passes a String ending with it: with value ".json", "a.json"
 * passes while "a.JSON" and "a.json.bak" fail.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StringEndsWithValidator implements ConstraintValidator<StringEndsWith, Object> {

    private String limit;

    @Override
    public void initialize(StringEndsWith annotation) {
        limit = annotation.value();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && s.endsWith(limit);
    }
}
