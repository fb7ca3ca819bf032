package io.drarinex.services.observability;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.helpers.ConvergenceHelpers;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.common.responses.ListApiResponse;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The record of one request, made when a controller method starts and finished with its response.
 */
public class RequestLog {

    /**
     * The request-id header as sent, or a new random UUID when there is none.
     */
    @JsonProperty("request_identifier")
    public String requestIdentifier;

    @JsonProperty("parent_request_identifier")
    public String parentRequestIdentifier;

    @JsonProperty("method")
    public String method;

    @JsonProperty("path")
    public String path;

    /**
     * Header names are lower-cased; several values of one header are joined with ", ".
     */
    @JsonProperty("headers")
    public Map<String, String> headers = new HashMap<>();

    @JsonProperty("request_body")
    public Object requestBody;

    @JsonProperty("start_time")
    public String startTime;

    @JsonProperty("end_time")
    public String endTime;

    @JsonProperty("status_code")
    public Integer statusCode;

    @JsonProperty("response")
    public Object response;

    public RequestLog(HttpServletRequest request, Object requestBody) {
        this.startTime = Instant.now().toString();
        this.requestIdentifier = ConvergenceHelpers.coalese(request.getHeader(ConvergenceHelpers.REQUEST_ID_HEADER), UUID.randomUUID().toString());
        this.parentRequestIdentifier = request.getHeader(ConvergenceHelpers.PARENT_REQUEST_ID_HEADER);
        this.method = request.getMethod();
        this.path = request.getRequestURI();
        this.requestBody = requestBody;
        for (String name : Collections.list(request.getHeaderNames()))
            headers.put(name.toLowerCase(), String.join(", ", Collections.list(request.getHeaders(name))));
    }

    public String getRawRequestID() {
        return requestIdentifier;
    }

    public void finish(ApiResponse response) {
        finish(response, response.header.getHttpStatusCode());
    }

    public void finish(ListApiResponse response) {
        finish(response, response.header.getHttpStatusCode());
    }

    private void finish(Object response, int statusCode) {
        this.endTime = Instant.now().toString();
        this.statusCode = statusCode;
        this.response = response;
    }
}
