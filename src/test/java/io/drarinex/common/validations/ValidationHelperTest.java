package io.drarinex.common.validations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.dto.RequestValidationFailureDTO;
import io.drarinex.common.dto.RequestValidationFieldFailureDTO;
import io.drarinex.common.exceptions.ManagedApiException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ValidationHelperTest {

    static final String JWT = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJ4In0.c2ln";

    static class AllRules {
        @Required String required = "x";
        @AlphabeticalCharactersOnly String alpha = "abc";
        @AlphaNumericalCharactersOnly String alphaNum = "ab1";
        @MinimumLength(3) String minLength = "abc";
        @MaximumLength(3) String maxLength = "abc";
        @MinimumValue(5) Object minValue = "5";
        @MaximumValue(5) Object maxValue = 5;
        @OneOf({"a", "b"}) String oneOf = "b";
        @StringContains("b") String contains = "abc";
        @StringNotContains("z") String notContains = "abc";
        @StringStartsWith("a") String startsWith = "abc";
        @StringNotStartsWith("z") String notStartsWith = "abc";
        @StringEndsWith("c") String endsWith = "abc";
        @StringNotEndsWith("z") String notEndsWith = "abc";
        @ValidateBase64 String base64 = "YWJj";
        @ValidateURL String url = "https://example.org/a";
        @ValidateYaml String yaml = "a: 1";
        @ValidateUUID Object uuid = "7f1c7d55-3b0e-4b53-9d47-6f3c2b1a0e11";
        @ValidateJwt String jwt = JWT;
        @ValidateEmail String email = "a@b.io";
    }

    static class Item {
        @Required String name;
        Item(String name) { this.name = name; }
    }

    static class Address {
        @JsonProperty("city") @Required String city;
    }

    static class Nested {
        @Required Address address = new Address();
    }

    static class WithList {
        @Required List<Item> items = List.of(new Item("a"), new Item(null));
    }

    static class TwoRules {
        @MinimumLength(5) @StringStartsWith("x") String name = "ab";
    }

    private static List<RequestValidationFieldFailureDTO> errors(Object request) {
        ManagedApiException ex = assertThrows(ManagedApiException.class, () -> ValidationHelper.validateRequest(request));
        assertEquals(400, ex.getHttpStatusCode());
        assertEquals("err_api_invalid_data", ex.getCode());
        return ((RequestValidationFailureDTO) ex.getErrorDetails()).errors;
    }

    @Test
    void everyRulePassesValidValuesAndFailsInvalidOnes() {
        ValidationHelper.validateRequest(new AllRules());

        AllRules bad = new AllRules();
        bad.required = "";
        bad.alpha = "ab1";
        bad.alphaNum = "ab-1";
        bad.minLength = "ab";
        bad.maxLength = "abcd";
        bad.minValue = "4.9";
        bad.maxValue = "x";
        bad.oneOf = "c";
        bad.contains = "ac";
        bad.notContains = "az";
        bad.startsWith = "bc";
        bad.notStartsWith = "za";
        bad.endsWith = "ab";
        bad.notEndsWith = "az";
        bad.base64 = "@@";
        bad.url = "/relative";
        bad.yaml = "- a";
        bad.uuid = 12;
        bad.jwt = "a.b.c";
        bad.email = "a@b";

        List<String> fields = errors(bad).stream().map(e -> e.field).collect(Collectors.toList());
        assertEquals(List.of("required", "alpha", "alphaNum", "minLength", "maxLength", "minValue", "maxValue",
                "oneOf", "contains", "notContains", "startsWith", "notStartsWith", "endsWith", "notEndsWith",
                "base64", "url", "yaml", "uuid", "jwt", "email"), fields);
    }

    @Test
    void nestedAndListPathsUseJsonNamesAndIndexes() {
        assertEquals("address.city", errors(new Nested()).get(0).field);
        List<RequestValidationFieldFailureDTO> listErrors = errors(new WithList());
        assertEquals("items[1].name", listErrors.get(0).field);
        assertEquals("body", listErrors.get(0).location);
    }

    @Test
    void severalFailuresOnOneFieldMergeIntoOneEntry() {
        List<RequestValidationFieldFailureDTO> result = errors(new TwoRules());
        assertEquals(1, result.size());
        assertEquals(2, result.get(0).messages.size());
    }

    @Test
    void pathVariableFailsWithLocationUrl() {
        ValidateUUIDValidator.pathVariable("7f1c7d55-3b0e-4b53-9d47-6f3c2b1a0e11", "uuid");
        ManagedApiException ex = assertThrows(ManagedApiException.class, () -> ValidateUUIDValidator.pathVariable("nope", "uuid"));
        RequestValidationFieldFailureDTO error = ((RequestValidationFailureDTO) ex.getErrorDetails()).errors.get(0);
        assertEquals("url", error.location);
        assertEquals("uuid", error.field);
    }
}
