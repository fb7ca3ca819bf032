package io.drarinex.common.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The type of every response body. Its type name is copied into the response header.
 */
public interface IApiResponseBody {

    @JsonIgnore
    default String getResponseBodyType() {
        return getClass().getSimpleName();
    }
}
