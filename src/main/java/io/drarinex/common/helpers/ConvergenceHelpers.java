/*
 * Reads the request-id and parent-request-id headers as UUIDs and offers a null-coalescing helper.
 */
package io.drarinex.common.helpers;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

public class ConvergenceHelpers {

    public static final String REQUEST_ID_HEADER = "request-id";
    public static final String PARENT_REQUEST_ID_HEADER = "parent-request-id";

    /**
     * Returns first unless it is null; for example, coalese(null, "x") gives "x" and coalese("a",
     * "x") gives "a".
     */
    public static <T> T coalese(T first, T second) {
        return first != null ? first : second;
    }

    public static UUID getRequestIdFromRequest(HttpServletRequest request) {
        return getUUIDHeader(request, REQUEST_ID_HEADER);
    }

    public static UUID getParentRequestIdFromRequest(HttpServletRequest request) {
        return getUUIDHeader(request, PARENT_REQUEST_ID_HEADER);
    }

    /**
     * Null when the header is missing or empty; a value that is not a UUID throws.
     */
    private static UUID getUUIDHeader(HttpServletRequest request, String name) {
        String value = request.getHeader(name);
        // A malformed value makes UUID.fromString throw IllegalArgumentException, which this
        // method passes on to its caller.
        return value == null || value.isEmpty() ? null : UUID.fromString(value);
    }
}
