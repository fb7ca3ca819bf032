package io.drarinex.services.infrastructure.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import lombok.Data;

@Data
public class RegisterServiceAuthorityRequest
{
    @JsonProperty("uuid")
    private UUID uuid;

    @JsonProperty("authority")
    private String authority;

    @JsonProperty("display_name")
    private String displayName;

    @JsonProperty("tier")
    private int tier;
}
