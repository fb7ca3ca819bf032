/*
 * Only null and an empty String fail; "".equals(value) is false for non-strings, so an empty list
 * still passes.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class RequiredValidator implements ConstraintValidator<Required, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value != null && !"".equals(value);
    }
}
