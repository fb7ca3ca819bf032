package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

import java.util.UUID;

import lombok.Data;

@Data
public class FailureInfoDTO implements IApiResponseBody
{
    @JsonProperty("code")
    public String code;

    @JsonProperty("http_status_code")
    public int httpStatusCode;

    @JsonProperty("message")
    public String message;

    @JsonProperty("request_id")
    public UUID requestId;

    @JsonProperty("parent_request_id")
    public UUID parentRequestId;
}
