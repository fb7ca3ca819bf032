/*
 * Passes a String that the basic Base64 decoder accepts: the standard alphabet with optional
 * padding, so "aGk=" and "aGk" pass, while "a-b_" or text with line breaks fail.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Base64;

public class ValidateBase64Validator implements ConstraintValidator<ValidateBase64, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (!(value instanceof String s)) return false;
        try {
            Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        return true;
    }
}
