package io.drarinex.services.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * One rate-limiting policy of an endpoint: at most count requests in duration seconds.
 */
@Data
public class ConvergenceEndpointRateLimitPolicy
{
    /**
     * One of max_globally, max_per_session or max_per_ip.
     */
    @JsonProperty("policy")
    private String policy;

    @JsonProperty("count")
    private int count;

    /**
     * The window of the policy, in seconds.
     */
    @JsonProperty("duration")
    private int duration;
}
