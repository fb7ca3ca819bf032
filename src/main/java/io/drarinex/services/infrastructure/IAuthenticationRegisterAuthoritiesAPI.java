package io.drarinex.services.infrastructure;

import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.RegisterServiceAuthorityRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Declares the possible external operations the service may need to perform to the
 * authentication microservice.
 */
public interface IAuthenticationRegisterAuthoritiesAPI
{
    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL.
     */
    @POST("/authentication/internal-services/register-authority")
    public Call<ApiResponse<AtomicValueDTO<Boolean>>> registerAuthority(@Body RegisterServiceAuthorityRequest request);
}
