package io.drarinex.services.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Encapsulates the configuration of a single endpoint of an internal service that is either already
 * registered, or is expected to be registered to the platform.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceEndpointDTO
{
    /**
     * The actual url, relative to the server's root.
     */
    @JsonProperty("url")
    private String url;

    /**
     * The HTTP method under which the endpoint is accessed.
     */
    @JsonProperty("method")
    private String method;

    /**
     * Whether this endpoint can be accessed through the convergence gateway, or only from intra-server
     * components.
     */
    @JsonProperty("exposed_through_gateway")
    private boolean exposedThroughGateway;

    /**
     * Declares the authorization required to access the endpoint.
     */
    @JsonProperty("expected_authorization")
    private String expectedAuthorization;

    /**
     * Declares the maximum content-length in bytes that is allowed to be set in the request of this
     * operation by the client.
     */
    @JsonProperty("max_payload_size")
    private int maxPayloadSize = 204800;

    /**
     * The timeout in ms for this operation to be completed, after which a failure will be triggered.
     */
    @JsonProperty("timeout")
    private int timeout = 10000;

    /**
     * A sequence of policies that will be applied in succession, all of which should be satisfied
     * by the client request, otherwise it will be declined.
     */
    @JsonProperty("rate_limiting_policy")
    private List<ConvergenceEndpointRateLimitPolicy> rateLimitingPolicy = new ArrayList<>();

    /**
     * In case this operation enters a maintenance period, the policy describing how it should treat
     * incoming requests.
     */
    @JsonProperty("maintenance_mode")
    private String maintenanceMode = "restrict";

    /**
     * The media types accepted by the requests of this operation
     */
    @JsonProperty("accepts")
    private String[] accepts = null;
}
