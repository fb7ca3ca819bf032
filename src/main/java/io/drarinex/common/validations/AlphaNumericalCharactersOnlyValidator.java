/*
 * Passes a String whose every char is a Unicode letter or digit, so "ab12" passes and "ab-12"
 * fails; the empty string passes, since allMatch over no chars is true.
 */
package io.drarinex.common.validations;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class AlphaNumericalCharactersOnlyValidator implements ConstraintValidator<AlphaNumericalCharactersOnly, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return value instanceof String s && s.chars().allMatch(Character::isLetterOrDigit);
    }
}
