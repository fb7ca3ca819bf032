/*
 * Gives controllers a common way to run an API method and turn its result or failure into a
 * ResponseEntity. runApiMethod and runApiMethodReturningList execute the supplied method, build an
 * ApiResponse or ListApiResponse, and pass it to wrap. wrap stamps the request and parent request
 * IDs from the RequestLog, finishes that log with the response, saves it through the log
 * serializer and sets the HTTP status from the response header. Unmanaged exceptions become 500
 * failure responses, while ManagedApiException is rethrown. The log's request ID must be UUID
 * text, since every response path parses it.
 */
package io.drarinex.services.controllers;

import io.drarinex.common.controllers.IApiControllerMethod;
import io.drarinex.common.controllers.IApiControllerMethodReturningList;
import io.drarinex.common.dto.FailureInfoDTO;
import io.drarinex.common.exceptions.ManagedApiException;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.common.responses.IApiResponseBody;
import io.drarinex.common.responses.ListApiResponse;
import io.drarinex.services.observability.ILogSerializer;
import io.drarinex.services.observability.RequestLog;
import io.drarinex.services.security.ServiceAuthenticationToken;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class BaseController {

    /**
     * Read from the application.debug property; when true, unmanaged exception messages are
     * returned to the client unchanged.
     */
    @Value("${application.debug}")
    private boolean isDebug;

    @Autowired
    private ILogSerializer logSerializer;

    protected ApiResponse<IApiResponseBody> createInternalErrorResponse(HttpServletRequest request,
                                                                        RequestLog requestLog,
                                                                        String code,
                                                                        Exception ex) {
        String message = ex.getMessage();

        // Managed exceptions keep their own code, status and message and skip the stack trace; the
        // code argument is used only for other exceptions.
        if (ex instanceof ManagedApiException ) {
            FailureInfoDTO failure = new FailureInfoDTO();

            failure.setCode(((ManagedApiException) ex).getCode());
            failure.setHttpStatusCode(((ManagedApiException) ex).getHttpStatusCode());
            failure.setMessage(message);
            failure.setRequestId(UUID.fromString(requestLog.getRawRequestID()));
            // A missing parent request ID stays null rather than being parsed.
            failure.setParentRequestId(requestLog.parentRequestIdentifier == null ? null : UUID.fromString(requestLog.parentRequestIdentifier));

            return ApiResponse.from(failure);
        }

        // Both branches print the stack trace; only outside debug is the message replaced with a
        // generic one, so exception details stay out of the response.
        if (isDebug) {
            ex.printStackTrace();
        } else {
            ex.printStackTrace();
            message = "An unexpected error happened during API execution";
        }

        FailureInfoDTO failure = new FailureInfoDTO();

        failure.setCode(code);
        failure.setMessage(message);
        failure.setHttpStatusCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
        failure.setRequestId(UUID.fromString(requestLog.getRawRequestID()));
        failure.setParentRequestId(requestLog.parentRequestIdentifier == null ? null : UUID.fromString(requestLog.parentRequestIdentifier));

        return ApiResponse.from(failure);
    }

    protected ResponseEntity wrap(HttpServletRequest request, RequestLog requestLog, ApiResponse response) {
        response.header.setRequestId(UUID.fromString(requestLog.getRawRequestID()));
        response.header.setParentRequestId(requestLog.parentRequestIdentifier == null ? null : UUID.fromString(requestLog.parentRequestIdentifier));
        // The log is finished and saved before the entity is built, so each wrapped response is
        // logged once, after its IDs are set.
        requestLog.finish(response);
        logSerializer.save(requestLog);
        return ResponseEntity.status(response.header.getHttpStatusCode()).body(response);
    }

    protected ResponseEntity wrap(HttpServletRequest request, RequestLog requestLog, ListApiResponse response) {
        response.header.setRequestId(UUID.fromString(requestLog.getRawRequestID()));
        response.header.setParentRequestId(requestLog.parentRequestIdentifier == null ? null : UUID.fromString(requestLog.parentRequestIdentifier));
        requestLog.finish(response);
        logSerializer.save(requestLog);
        return ResponseEntity.status(response.header.getHttpStatusCode()).body(response);
    }

    /**
     * A ManagedApiException is rethrown before wrap runs, so this method neither builds a response
     * nor saves the log for it.
     */
    protected ResponseEntity<ApiResponse<IApiResponseBody>> runApiMethod(HttpServletRequest request, RequestLog requestLog, IApiControllerMethod method) {
        try {
            return wrap(request, requestLog, ApiResponse.from(method.execute()));
        } catch (ManagedApiException ex)  {
            throw ex;
        } catch (Exception ex) {
            return wrap(request, requestLog, createInternalErrorResponse(request, requestLog, "err_api_internal_error", ex));
        }
    }

    protected ResponseEntity<ListApiResponse> runApiMethodReturningList(HttpServletRequest request, RequestLog requestLog, IApiControllerMethodReturningList method) {
        try {
            Object result = method.execute();

            // The method may return a FailureInfoDTO instead of a list; it is sent as a plain
            // failure response, and any other result is cast to List.
            if (result instanceof  FailureInfoDTO)
                return wrap(request, requestLog, ApiResponse.from((FailureInfoDTO) result));
            else
                return wrap(request, requestLog, ListApiResponse.from((List) result));
        } catch (ManagedApiException ex)  {
            throw ex;
        } catch (Exception ex) {
            return wrap(request, requestLog, createInternalErrorResponse(request, requestLog, "err_api_internal_error", ex));
        }
    }

    /**
     * Builds a 403 directly instead of going through wrap, so the request IDs are set on the
     * failure body and the log is finished and saved here.
     */
    protected ResponseEntity unauthorizedResponse(HttpServletRequest request, RequestLog requestLog) {
        int statusCode = HttpStatus.FORBIDDEN.value();

        FailureInfoDTO info = new FailureInfoDTO();
        info.setCode("err_acl_access_denied");
        info.setHttpStatusCode(statusCode);
        info.setMessage("You don't have access to perform this operation. Please contact your administrator.");
        info.setRequestId(UUID.fromString(requestLog.getRawRequestID()));
        info.setParentRequestId(requestLog.parentRequestIdentifier == null ? null : UUID.fromString(requestLog.parentRequestIdentifier));

        ApiResponse<FailureInfoDTO> response = ApiResponse.from(info);

        requestLog.finish(response);

        logSerializer.save(requestLog);

        return ResponseEntity.status(statusCode).body(response);
    }

    /**
     * Returns null when there is no authentication, when it is not a ServiceAuthenticationToken,
     * or when reading it throws.
     */
    protected UUID getCurrentSignedInUserUUID() {
        try {
            ServiceAuthenticationToken token = (ServiceAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
            return token.userUuid;
        } catch (Exception ignored) {
            return  null;
        }
    }
}
