package io.drarinex.services.services;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends accessToken as a Bearer Authorization header on every call.
 */
public class TokenInterceptor implements Interceptor {
    public String accessToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer " + accessToken).build());
    }
}
