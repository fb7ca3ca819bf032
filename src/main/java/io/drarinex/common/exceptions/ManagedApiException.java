package io.drarinex.common.exceptions;

import io.drarinex.common.responses.IApiResponseBody;

/**
 * A failure that the API answers with its own status, code and message, and optionally a body
 * with the error details.
 */
public class ManagedApiException extends RuntimeException {

    private final int httpStatusCode;
    private final String code;
    private final IApiResponseBody errorDetails;

    public ManagedApiException(int httpStatusCode, String code, String message) {
        this(httpStatusCode, code, message, null);
    }

    public ManagedApiException(int httpStatusCode, String code, String message, IApiResponseBody errorDetails) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.code = code;
        this.errorDetails = errorDetails;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getCode() {
        return code;
    }

    public IApiResponseBody getErrorDetails() {
        return errorDetails;
    }
}
