/*
 * Client for the infrastructure service's connection-details call, built on the shared Retrofit
 * base class with a service URL and a JWT. Each request runs synchronously. The body is returned
 * on success. HTTP errors and thrown exceptions are both turned into a failure ApiResponse by
 * loadFailureInfo, so callers check the response rather than catch exceptions.
 */
package io.drarinex.services.infrastructure;

import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.ServiceConnectionDetailsRequest;
import io.drarinex.services.infrastructure.dto.ServiceConnectionDetailsResponse;
import io.drarinex.services.services.BaseRetrofitExternalService;

import retrofit2.Response;

public class InfrastructureMicroService extends BaseRetrofitExternalService<IInfrastructureMicroServiceAPI>
{
    public InfrastructureMicroService(String url, String jwt)
    {
        super(url, jwt);
    }

    @Override
    protected Class<IInfrastructureMicroServiceAPI> getApiInterface()
    {
        return IInfrastructureMicroServiceAPI.class;
    }

    public ApiResponse<ServiceConnectionDetailsResponse> getServiceConnectionDetails(String serviceName)
    {
        // Convenience overload that wraps the bare service name in a request object.
        return getServiceConnectionDetails(new ServiceConnectionDetailsRequest(serviceName));
    }

    public ApiResponse<ServiceConnectionDetailsResponse> getServiceConnectionDetails(ServiceConnectionDetailsRequest request)
    {
        ApiResponse<ServiceConnectionDetailsResponse> result = null;
        Response<ApiResponse<ServiceConnectionDetailsResponse>> callResponse = null;

        try
        {
            callResponse = externalService.getServiceConnectionDetails(request).execute();

            // A non-2xx status is not an exception here, so the error body is converted
            // explicitly.
            if(callResponse.isSuccessful())
                result = callResponse.body();
            else
                result = loadFailureInfo(callResponse.errorBody(), null, new ApiResponse<>());
        }
        catch(Exception ex)
        {
            // Network or conversion errors land here with no error body, only the exception.
            result = loadFailureInfo(null, ex, new ApiResponse<>());
        }

        return result;
    }
}
