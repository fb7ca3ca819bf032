package io.drarinex.services.infrastructure.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

import lombok.Data;

@Data
public class ServiceConnectionDetailsResponse implements IApiResponseBody
{
    @JsonProperty("host")
    private String host;

    @JsonProperty("port")
    private int port;
}
