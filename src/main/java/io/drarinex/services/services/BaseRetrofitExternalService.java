/*
 * Builds a Retrofit client for an API interface, either from an explicit base URL or from a host
 * and port that a discovery service returns for a named service. Every request goes through a
 * TokenInterceptor that holds the JWT given at construction. Subclasses supply the interface type
 * through getApiInterface. loadFailureInfo turns a failed call into an ApiResponse with an error
 * header.
 */
package io.drarinex.services.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.drarinex.common.dto.ResponseHeaderDTO;
import io.drarinex.common.helpers.ExceptionHelper;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.common.responses.IApiResponseBody;
import io.drarinex.services.infrastructure.InfrastructureMicroService;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public abstract class BaseRetrofitExternalService<ApiType> {
    protected final ApiType externalService;
    private final TokenInterceptor interceptor = new TokenInterceptor();

    protected abstract Class<ApiType> getApiInterface();

    protected BaseRetrofitExternalService(String discoveryServerUrl, String serviceName, String jwt) {
        // The lookup is in a static method because nothing can run on the instance before
        // this(...) is called.
        this(getServiceURL(jwt, discoveryServerUrl, serviceName), jwt);
    }

    private static String getServiceURL(String jwt, String discoveryServerUrl, String serviceName) {
        var infrastructureService = new InfrastructureMicroService(discoveryServerUrl, jwt);
        var connectionDetails = infrastructureService.getServiceConnectionDetails(serviceName);

        if(connectionDetails.wasSuccessful()) {
            return String.format("http://%s:%d", connectionDetails.body.getHost(), connectionDetails.body.getPort());
        } else {
            throw new RuntimeException(String.format("Unable to get the base url for service (%s)", serviceName));
        }
    }

    protected BaseRetrofitExternalService(String explicitUrl, String jwt) {
        // The interceptor field is already set up before this body runs, so the token is in place
        // before the client is built.
        interceptor.accessToken = jwt;

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(explicitUrl)
            .addConverterFactory(JacksonConverterFactory.create())
            .client(client)
            .build();

        // getApiInterface is called from the constructor, before any subclass fields are set, so
        // it must not read subclass instance state.
        externalService = retrofit.create(getApiInterface());
    }

    // Sets a generic 500 header, then replaces it with the remote header if the raw body can be parsed.
    protected static <T extends IApiResponseBody> ApiResponse<T> loadFailureInfo(ResponseBody rawResponse, Exception ex, ApiResponse result) {
        result.header = new ResponseHeaderDTO();
        result.header.setHttpStatusCode(500);
        result.header.setCode("err_api_internal_error");
        result.header.setMessage(ex != null ? ex.getMessage() : "An internal unknown error occurred.");

        ExceptionHelper.execute(() ->
        {
            ObjectMapper mapper = new ObjectMapper();
            // OkHttp's string() uses up the response body, so it can be read only once.
            String content = rawResponse.string();
            ApiResponse partialResponse = mapper.readerFor(ApiResponse.class).readValue(content);

            // Only the header is copied; the body of result stays as it was.
            result.header = partialResponse.header;
        });

        return result;
    }

}
