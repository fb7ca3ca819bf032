/*
 * Synchronous client for the email-service, built from a discovery server URL and a JWT handed to
 * the base class. send POSTs a SendEmailRequest through the Retrofit proxy the base class builds
 * from IEmailServiceAPI. A 2xx reply yields the server's ApiResponse body, while an error status
 * or thrown exception yields failure info from loadFailureInfo.
 */
package io.drarinex.services.infrastructure;

import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.infrastructure.dto.SendEmailRequest;
import io.drarinex.services.services.BaseRetrofitExternalService;

import retrofit2.Response;
import retrofit2.http.Body;

public class EmailService extends BaseRetrofitExternalService<IEmailServiceAPI>
{
    public EmailService(String discoveryServerUrl, String jwt)
    {
        super(discoveryServerUrl, "email-service", jwt);
    }

    @Override
    protected Class<IEmailServiceAPI> getApiInterface() {
        return IEmailServiceAPI.class;
    }

    public ApiResponse<AtomicValueDTO<Boolean>> send(@Body SendEmailRequest request)
    {
        ApiResponse<AtomicValueDTO<Boolean>> result = null;
        Response<ApiResponse<AtomicValueDTO<Boolean>>> callResponse = null;

        try {
            callResponse = externalService.send(request).execute();
            // The error branch passes the error body with no exception; the catch branch passes
            // the exception with no body.
            if(callResponse.isSuccessful())
                result = callResponse.body();
            else
                result = loadFailureInfo(callResponse.errorBody(), null, new ApiResponse<>());
        }
        catch(Exception ex) {
            result = loadFailureInfo(null, ex, new ApiResponse<>());
        }

        return result;
    }
}
