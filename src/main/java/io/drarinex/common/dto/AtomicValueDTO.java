/*
 * Wraps a single value of any type as a response body, serialized as {"value": ...}; Lombok adds
 * the accessors and both constructors.
 */
package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtomicValueDTO<T> implements IApiResponseBody
{
    @JsonProperty("value")
    public T value;
}
