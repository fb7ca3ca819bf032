/*
 * Validates request objects by reflection against a fixed set of constraint annotations and turns
 * failures into ManagedApiException errors with per-field details. validateRequest starts a
 * recursive walk in validateObject, which reads each annotated field and runs every matching
 * validator through validateField. It then descends into list elements, array elements and nested
 * objects, tracking a dotted path in a shared parent list that is pushed before and popped after
 * each descent. Failures for one object are grouped by path in getErrorEntry and thrown as a
 * single 400.
 */
package io.drarinex.common.validations;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.dto.RequestValidationFailureDTO;
import io.drarinex.common.dto.RequestValidationFieldFailureDTO;
import io.drarinex.common.exceptions.ManagedApiException;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ValidationHelper {

    /**
     * Only annotations whose type is in this list are seen by the walk; any other constraint is
     * ignored, and a field carrying none of these is neither checked nor descended into.
     */
    private static List<Class> LIST_OF_ANNOTATIONS = List.of(
            AlphabeticalCharactersOnly.class,
            AlphaNumericalCharactersOnly.class,
            MaximumLength.class,
            MaximumValue.class,
            MinimumLength.class,
            MinimumValue.class,
            OneOf.class,
            Required.class,
            StringContains.class,
            StringNotContains.class,
            StringStartsWith.class,
            StringNotStartsWith.class,
            StringEndsWith.class,
            StringNotEndsWith.class,
            ValidateBase64.class,
            ValidateURL.class,
            ValidateYaml.class,
            ValidateUUID.class,
            ValidateJwt.class,
            ValidateEmail.class
    );

    /**
     * Does nothing when valid; otherwise throws a 400 carrying one field entry located in the url
     * that names the failed check, for example field id with message Failing to pass validation:
     * 'uuid'.
     */
    public static void raiseValidationErrorForPathVariable(boolean valid, String validationName, String varName) {
        if (!valid) {
            RequestValidationFailureDTO details = new RequestValidationFailureDTO();
            RequestValidationFieldFailureDTO invalidPathVariable = new RequestValidationFieldFailureDTO();

            invalidPathVariable.field = varName;
            invalidPathVariable.location = "url";
            invalidPathVariable.messages.add("Failing to pass validation: '" + validationName + "'");

            details.errors.add(invalidPathVariable);
            throw new ManagedApiException(400, "err_api_invalid_data", "The request input is invalid, refer to body for details.", details);
        }
    }

    /**
     * Any parse failure, including the NullPointerException from null input, yields false.
     */
    public static boolean isValidDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void validateRequest(Object request) {
        if (request == null)
            throw new ManagedApiException(400, "err_api_invalid_data", "The request input is null.");

        validateObject(request, new ArrayList<>());
    }

    /**
     * Errors found in a nested object are thrown by the nested call and pass through the
     * ManagedApiException catch, ending the walk before this level's own collected errors are
     * thrown.
     */
    private static void validateObject(Object request, List<String> parent) {
        // A null list or array element has no fields to validate.
        if (request == null) return;
        Class<?> cls = request.getClass();
        Field[] fields = cls.getDeclaredFields();
        RequestValidationFailureDTO details = new RequestValidationFailureDTO();

        for (Field field : fields) {
            List<Annotation> validationAnnotations = getValidationAnnotationsOnField(field);
            if (validationAnnotations.isEmpty()) continue;

            try {
                // Private fields need setAccessible before field.get; a reflection failure here
                // becomes a 500 in the generic catch.
                field.setAccessible(true);
                Object value = field.get(request);

                for (Annotation validation : validationAnnotations)
                    validateField(value, validation, parent, field, details);

                if (value instanceof List) {
                    String fieldName = getFieldName(field);
                    List list = (List) value;
                    // One slot is pushed for the element and overwritten per index, so for field
                    // items the segment goes items[0], items[1], and it is popped after the loop
                    // to restore the caller's path.
                    parent.add("");
                    for (int i = 0; i < list.size(); i++) {
                        parent.set(parent.size() - 1, fieldName + "[" + i + "]");
                        validateObject(list.get(i), parent);
                    }
                    parent.remove(parent.size() - 1);

                } else if (value != null && value.getClass().isArray()) {
                    String fieldName = getFieldName(field);
                    parent.add("");
                    for (int i = 0; i < Array.getLength(value); i++) {
                        parent.set(parent.size() - 1, fieldName + "[" + i + "]");
                        validateObject(Array.get(value, i), parent);
                    }
                    parent.remove(parent.size() - 1);
                } else if (value != null && isClassStructure(value)) {
                    String fieldName = getFieldName(field);
                    parent.add(fieldName);
                    validateObject(value, parent);
                    parent.remove(parent.size() - 1);
                }
            } catch (ManagedApiException e) {
                throw e;
            } catch (Exception e) {
                throw new ManagedApiException(500, "err_api_internal_error", "An error occurred while validating the request body.");
            }
        }
        // Thrown only after every field of this object is checked, so one response lists all
        // failing fields at this level.
        if (!details.errors.isEmpty())
            throw new ManagedApiException(400, "err_api_invalid_data", "The request input is invalid, refer to body for details.", details);
    }

    private static boolean isClassStructure(Object value) {
        boolean primitive = value.getClass().isPrimitive();
        boolean isEnum = value.getClass().isEnum();
        return !primitive && !isEnum;
    }

    private static void validateField(Object value,
                                      Annotation validation,
                                      List<String> parent,
                                      Field field,
                                      RequestValidationFailureDTO details) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only the first validator class named by the annotation's Constraint is used; a fresh
        // instance is created and initialized with the annotation on every check, and isValid
        // receives a null context.
        Constraint constraint = validation.annotationType().getAnnotation(Constraint.class);
        Class validatorClass = constraint.validatedBy()[0];
        ConstraintValidator validator = (ConstraintValidator) validatorClass.newInstance();
        validator.initialize(validation);
        if (!validator.isValid(value, null)) {
            String fieldName = getFieldName(field);
            String message = (String) validation.annotationType().getMethod("message").invoke(validation);
            StringBuilder parentPath = new StringBuilder();
            // Segments are joined with dots, so parent [order, items[2]] and field name give
            // order.items[2].name.
            for (String p : parent) parentPath.append(p).append(".");
            String fieldPath = parentPath + fieldName;
            RequestValidationFieldFailureDTO invalidPathVariable = getErrorEntry(details, fieldPath);

            invalidPathVariable.field = fieldPath;
            invalidPathVariable.location = "body";
            invalidPathVariable.messages.add(message);
        }
    }

    /**
     * Returns the entry already holding this path or appends a new one, so two failing checks on
     * the same field add two messages to one entry; the caller fills in field on a new entry.
     */
    private static RequestValidationFieldFailureDTO getErrorEntry(RequestValidationFailureDTO details, String fieldPath) {
        RequestValidationFieldFailureDTO result = null;
        for (RequestValidationFieldFailureDTO e : details.errors)
            if (e.field.equals(fieldPath)) {
                result = e;
                break;
            }

        if (result == null) {
            result = new RequestValidationFieldFailureDTO();
            details.errors.add(result);
        }
        return result;
    }

    /**
     * The JSON name, where given, takes precedence, so error paths match the keys in the request
     * body.
     */
    private static String getFieldName(Field field) {
        JsonProperty property = field.getAnnotation(JsonProperty.class);
        if (property != null && !property.value().isEmpty()) return property.value();
        return field.getName();
    }

    private static List<Annotation> getValidationAnnotationsOnField(Field field) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : field.getAnnotations())
            if (LIST_OF_ANNOTATIONS.contains(annotation.annotationType()))
                result.add(annotation);
        return result;
    }
}
