package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.net.URI;

public class ValidateURLValidator implements ConstraintValidator<ValidateURL, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (!(value instanceof String s)) return false;
        try {
            URI uri = new URI(s);
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (Exception ex) {
            return false;
        }
    }
}
