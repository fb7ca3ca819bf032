/*
 * Retrofit contract for the email-service: one POST to /email/send carrying the request as body,
 * answered by an ApiResponse wrapping a boolean.
 */
package io.drarinex.services.infrastructure;

import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.SendEmailRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IEmailServiceAPI
{
    @POST("/email/send")
    public Call<ApiResponse<AtomicValueDTO<Boolean>>> send(@Body SendEmailRequest request);
}
