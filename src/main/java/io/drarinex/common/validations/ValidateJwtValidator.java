package io.drarinex.common.validations;

import com.auth0.jwt.JWT;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class ValidateJwtValidator implements ConstraintValidator<ValidateJwt, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (!(value instanceof String s)) return false;
        // Decoding parses the header and the payload as JSON; the signature is not checked.
        try {
            JWT.decode(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
