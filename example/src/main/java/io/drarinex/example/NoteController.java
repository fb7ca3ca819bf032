/*
 * Serves the note endpoints over HTTP. Each endpoint builds a RequestLog from the request and runs
 * its work inside BaseController's runApiMethod, so results and failures come back in the common
 * ApiResponse shape. Access is set per method by @PreAuthorize expressions on the acl bean: status
 * is open, creating needs the create authority, reading needs a signed-in caller and listing needs
 * a service token. Input checks run inside the wrapped block, before NoteService is called.
 */
package io.drarinex.example;

import io.drarinex.common.annotations.ConvergenceEndpointInfo;
import io.drarinex.common.annotations.HideFromApiGateway;
import io.drarinex.common.annotations.NoAuthorizationRequired;
import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.common.responses.IApiResponseBody;
import io.drarinex.common.responses.ListApiResponse;
import io.drarinex.common.validations.ValidateUUIDValidator;
import io.drarinex.common.validations.ValidationHelper;
import io.drarinex.services.controllers.BaseController;
import io.drarinex.services.infrastructure.ServiceState;
import io.drarinex.services.observability.RequestLog;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NoteController extends BaseController
{
    @Autowired
    private NoteService noteService;

    @NoAuthorizationRequired
    @PreAuthorize("@acl.allowAll()")
    @GetMapping("/example/status")
    public ResponseEntity<ApiResponse<IApiResponseBody>> status(HttpServletRequest request)
    {
        RequestLog requestLog = new RequestLog(request, null);
        // The body is the shared ServiceState value wrapped as {"value": ...}; the tests expect
        // "healthy".
        return runApiMethod(request, requestLog, () -> new AtomicValueDTO<>(ServiceState.instance().state));
    }

    /**
     * The expression is built from the constant, so it always matches the declared authority, and
     * discovery reports that authority string as this endpoint's expected authorization.
     */
    @PreAuthorize("@acl.hasAuthority('" + ExampleAuthorities.CREATE_NOTES + "')")
    @PostMapping("/example/notes")
    public ResponseEntity<ApiResponse<IApiResponseBody>> create(HttpServletRequest request, @RequestBody NoteRequest body)
    {
        // The body is handed to the log, where fields marked SkipFieldLogging are kept out.
        RequestLog requestLog = new RequestLog(request, body);
        return runApiMethod(request, requestLog, () -> {
            // Validation comes first inside the block, so a bad body throws before any insert and
            // is answered with a 400 that lists each failing field.
            ValidationHelper.validateRequest(body);
            return noteService.create(body);
        });
    }

    @PreAuthorize("@acl.isSignedIn()")
    @GetMapping("/example/notes/{uuid}")
    public ResponseEntity<ApiResponse<IApiResponseBody>> get(HttpServletRequest request, @PathVariable("uuid") String uuid)
    {
        RequestLog requestLog = new RequestLog(request, null);
        return runApiMethod(request, requestLog, () -> {
            // Checking the path variable before parsing turns a malformed id into a 400 with
            // location "url" instead of an exception from UUID.fromString.
            ValidateUUIDValidator.pathVariable(uuid, "uuid");
            return noteService.get(UUID.fromString(uuid));
        });
    }

    /**
     * Only inter-service tokens may list. The endpoint is hidden from the gateway and limited by
     * max_per_ip:100:1m, which discovery reports as a count of 100 over 60 seconds.
     */
    @PreAuthorize("@acl.isService()")
    @HideFromApiGateway
    @ConvergenceEndpointInfo(rateLimitingPolicies = {"max_per_ip:100:1m"})
    @GetMapping("/example/notes")
    public ResponseEntity<ListApiResponse> list(HttpServletRequest request)
    {
        RequestLog requestLog = new RequestLog(request, null);
        // The list variant is used because a List is not an IApiResponseBody.
        return runApiMethodReturningList(request, requestLog, noteService::list);
    }
}
