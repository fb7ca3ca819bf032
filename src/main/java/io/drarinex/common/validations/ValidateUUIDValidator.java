/*
 * Checks whether a value is a UUID, given either as a UUID object or as text that UUID.fromString
 * accepts. It serves both as a bean-validation constraint and as a path-variable check, where a
 * failure raises a 400 through ValidationHelper.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.UUID;

public class ValidateUUIDValidator implements ConstraintValidator<ValidateUUID, Object> {

    public static void pathVariable(String value, String varName) {
        boolean valid = true;
        // Empty text fails here without parsing; null falls through and fails in validate because
        // it is not a String.
        if ("".equals(value))
            valid = false;
        else
            valid = validate(value);
        ValidationHelper.raiseValidationErrorForPathVariable(valid, "uuid", varName);
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return validate(value);
    }

    private static boolean validate(Object value) {
        if (value instanceof UUID) return true;
        if (!(value instanceof String)) return false;
        try {
            UUID.fromString((String) value);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        return true;
    }
}
