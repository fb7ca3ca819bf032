/*
 * Synchronous client for the authentication-service, built from a discovery server URL and a JWT
 * handed to the base class. The base class builds its Retrofit proxy, externalService, from the
 * interface returned by getApiInterface. registerAuthority sends one POST and returns the server's
 * ApiResponse on success. On failure it returns info filled by loadFailureInfo from the error body
 * or the thrown exception.
 */
package io.drarinex.services.infrastructure;

import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.RegisterServiceAuthorityRequest;
import io.drarinex.services.services.BaseRetrofitExternalService;

import retrofit2.Response;
import retrofit2.http.Body;

/**
 * An HTTP-based implementation of the service's interface for executing external operations
 * to the authentication microservice API.
 */
public class AuthenticationRegisterAuthoritiesService extends BaseRetrofitExternalService<IAuthenticationRegisterAuthoritiesAPI>
{
    public AuthenticationRegisterAuthoritiesService(String discoveryServerUrl,
                                                    String jwt)
    {
        super(discoveryServerUrl, "authentication-service", jwt);
    }

    @Override
    protected Class<IAuthenticationRegisterAuthoritiesAPI> getApiInterface() {
        return IAuthenticationRegisterAuthoritiesAPI.class;
    }

    public ApiResponse<AtomicValueDTO<Boolean>> registerAuthority(@Body RegisterServiceAuthorityRequest request)
    {
        ApiResponse<AtomicValueDTO<Boolean>> result = null;
        Response<ApiResponse<AtomicValueDTO<Boolean>>> callResponse = null;

        try
        {
            // execute() blocks until a reply arrives; a non-2xx status does not throw but gives a
            // Response whose isSuccessful() is false.
            callResponse = externalService.registerAuthority(request).execute();

            if(callResponse.isSuccessful())
                result = callResponse.body();
            else
                result = loadFailureInfo(callResponse.errorBody(), null, new ApiResponse<>());
        }
        catch(Exception ex) {
            // Any exception, such as a network error, becomes a failure response instead of
            // reaching the caller.
            result = loadFailureInfo(null, ex, new ApiResponse<>());
        }


        return result;
    }
}
