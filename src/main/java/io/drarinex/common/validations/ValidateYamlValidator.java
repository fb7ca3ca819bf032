/*
 * Checks that text parses as a YAML mapping through Jackson's YAML factory. It serves both as a
 * bean-validation constraint and as a path-variable check, where a failure raises a 400 through
 * ValidationHelper.
 */
package io.drarinex.common.validations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ValidateYamlValidator implements ConstraintValidator<ValidateYaml, String> {

    public static void pathVariable(String value, String varName) {
        boolean valid = true;
        if ("".equals(value))
            valid = false;
        else
            valid = validate(value);
        ValidationHelper.raiseValidationErrorForPathVariable(valid, "yaml", varName);
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return validate(value);
    }

    private static boolean validate(String value) {
        if (value == null) return false;
        try {
            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            // Reading into Map means a document whose top level is not a mapping, such as a bare
            // list, also fails, and any exception during parsing counts as invalid.
            mapper.readValue(value.getBytes(StandardCharsets.UTF_8), Map.class);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
