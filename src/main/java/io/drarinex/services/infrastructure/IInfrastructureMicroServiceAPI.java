package io.drarinex.services.infrastructure;

import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.ServiceConnectionDetailsRequest;
import io.drarinex.services.infrastructure.dto.ServiceConnectionDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Declares the possible external operations the service may need to perform to the
 * infrastructure microservice.
 */
public interface IInfrastructureMicroServiceAPI
{
    /**
     * The request travels in a POST body; the leading slash resolves the path from the host root
     * rather than the base URL's path.
     */
    @POST("/infrastructure/get-service-info")
    public Call<ApiResponse<ServiceConnectionDetailsResponse>> getServiceConnectionDetails
            (@Body ServiceConnectionDetailsRequest request);
}
