/*
 * One field's validation errors: its name, where it was found ("body" or "url" in the tests), and
 * its messages, which start as an empty list.
 */
package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RequestValidationFieldFailureDTO
{
    @JsonProperty("field")
    public String field;

    @JsonProperty("location")
    public String location;

    @JsonProperty("messages")
    public List<String> messages = new ArrayList<>();
}
