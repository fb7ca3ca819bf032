package io.drarinex.services.infrastructure.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceConnectionDetailsRequest
{
    @JsonProperty("service_name")
    private String serviceName;
}
