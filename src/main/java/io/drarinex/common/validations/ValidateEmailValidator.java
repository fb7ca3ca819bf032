package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.Pattern;

public class ValidateEmailValidator implements ConstraintValidator<ValidateEmail, Object> {

    /**
     * local@domain.tld: no spaces and a single @, with at least one dot after it.
     */
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$");

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && EMAIL.matcher(s).matches();
    }
}
