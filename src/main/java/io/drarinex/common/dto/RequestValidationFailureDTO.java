/*
 * The body of a validation failure, holding the errors for each field; the list starts empty so
 * errors can be added without a null check.
 */
package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RequestValidationFailureDTO implements IApiResponseBody
{
    @JsonProperty("errors")
    public List<RequestValidationFieldFailureDTO> errors = new ArrayList<>();
}
