/*
 * Turns objects into JSON text, compact or indented, using one shared ObjectMapper; serialization
 * failures come out as RuntimeExceptions through ExceptionHelper.
 */
package io.drarinex.common.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelper {

    /**
     * An ObjectMapper that is not reconfigured can be shared across threads, so one static
     * instance serves every caller.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static String asJsonString(Object value) {
        return ExceptionHelper.executeWithValue(() -> mapper.writeValueAsString(value));
    }

    public static String asJsonStringPretty(Object value) {
        return ExceptionHelper.executeWithValue(() -> mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value));
    }
}
