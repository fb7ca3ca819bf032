/*
 * Builds the reply envelope. from(body) gives a 200 header that names the body's type.
 * from(failure) copies a failure's status, code, message and ids into the header and keeps the
 * failure as the body. wasSuccessful looks only at the header's status.
 */
package io.drarinex.common.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.dto.FailureInfoDTO;
import io.drarinex.common.dto.ResponseHeaderDTO;

/**
 * A header and a body. The body type is left unbounded so that a raw read of a failure reply
 * still succeeds and yields its header.
 */
public class ApiResponse<T> {

    @JsonProperty("header")
    public ResponseHeaderDTO header;

    @JsonProperty("body")
    public T body;

    public static <T extends IApiResponseBody> ApiResponse<T> from(T body) {
        ApiResponse<T> result = new ApiResponse<>();
        // A null body gets a success header with no body type.
        result.header = ResponseHeaderDTO.success(body == null ? null : body.getResponseBodyType());
        result.body = body;
        return result;
    }

    public static <T extends IApiResponseBody> ApiResponse<T> from(FailureInfoDTO failure) {
        ApiResponse<T> result = new ApiResponse<>();
        result.header = new ResponseHeaderDTO();
        result.header.setHttpStatusCode(failure.getHttpStatusCode());
        result.header.setCode(failure.getCode());
        result.header.setMessage(failure.getMessage());
        // The ids are copied as text directly, without going through the UUID setters.
        result.header.requestId = failure.getRequestId();
        result.header.parentRequestId = failure.getParentRequestId();
        result.header.setBodyType(failure.getResponseBodyType());
        // The failure becomes the body whatever T is, so callers read it as a FailureInfoDTO.
        result.body = (T) failure;
        return result;
    }

    public boolean wasSuccessful() {
        // Any 2xx status counts as success: 204 does, while 404 or a missing header does not.
        return header != null && header.getHttpStatusCode() >= 200 && header.getHttpStatusCode() < 300;
    }
}
