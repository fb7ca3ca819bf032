/*
 * Turns a RequestLog into a JSON file on disk. save masks the JWT signature in the authorization
 * header, converts the log into plain maps, lists and JSON-ready scalars through the recursive
 * convertRequestToMap, adds two fixed metadata keys, and writes compact or pretty JSON depending
 * on the production flag. The file is named after the request identifier, with a .crl extension,
 * inside logFolder. addJsonMap and pad build an indented text layout of such maps.
 */
package io.drarinex.services.observability.serializers;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.annotations.SkipFieldLogging;
import io.drarinex.common.helpers.JsonHelper;
import io.drarinex.services.observability.ILogSerializer;
import io.drarinex.services.observability.RequestLog;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JsonLogSerializer implements ILogSerializer {

    /**
     * Column width that pad fills labels up to in addJsonMap's text layout; longer labels are left
     * as they are.
     */
    private final int FIELD_LENGTH = 25;

    /**
     * Directory that save writes into, joined to the file name with "/"; it is not created here,
     * so the write fails if it does not exist.
     */
    private final String logFolder;
    private final boolean production;

    public JsonLogSerializer(String logFolder, boolean production) {
        this.logFolder = logFolder;
        this.production = production;
    }

    @Override
    public void save(RequestLog requestLog) {

        // Masking runs first and changes the caller's RequestLog headers in place, so the saved
        // JSON and any later use of the same object both see the masked value.
        removeJwtSignature(requestLog);
        // The cast holds when the top-level object falls into the map or reflection branch, both
        // of which return a HashMap; a RequestLog that is not itself a Map contributes only its
        // public @JsonProperty fields.
        var requestAsMap = (Map<String, Object>) convertRequestToMap(requestLog);
        requestAsMap.put("service_language", "java");
        requestAsMap.put("template_version", "?");

        String json = null;

        if (production) {
            json = JsonHelper.asJsonString(requestAsMap);
        }
        else {
            json = JsonHelper.asJsonStringPretty(requestAsMap);
        }

        // For logFolder "logs" the file is "logs/<requestIdentifier>.crl"; an existing file with
        // that name is overwritten.
        writeAllBytes(logFolder + "/" + requestLog.requestIdentifier.toString() + ".crl", json.getBytes());
    }

    /**
     * Recursively rewrites a value into structures the JSON helper can write. Maps are copied with
     * converted values, null stays null, and boxed primitives and strings pass through. UUIDs,
     * characters, enums, dates and java.time values become toString text. Lists and arrays,
     * including primitive arrays read through java.lang.reflect.Array, become ArrayLists, and any
     * other object becomes a map of its public fields.
     */
    public Object convertRequestToMap(Object obj) {

        Object result = null;

        // Keys are treated as strings; the result is a new HashMap, so the input map is not
        // modified and key order is not kept.
        if (obj instanceof Map<?,?>) {
            var o = (Map<String,Object>)obj;
            Map<String, Object> map = new HashMap<>();
            for (var key : o.keySet())
                map.put(key, convertRequestToMap(o.get(key)));
            result = map;
        }
        else if (obj == null)
            result = null;
        else if (valueSupportedByJson(obj))
            result = obj;
        else if (obj instanceof UUID || obj instanceof Character || obj instanceof Enum || obj instanceof Date || obj instanceof TemporalAccessor)
            result = obj.toString();
        else if (obj instanceof List) {
            List list = new ArrayList();
            for(var o: (List)obj)
                list.add(convertRequestToMap(o));
            result = list;
        }
        else if (obj.getClass().isArray()) {
            List list = new ArrayList();
            for(int i = 0; i < Array.getLength(obj); i++)
                list.add(convertRequestToMap(Array.get(obj, i)));
            result = list;
        }
        else {

            // getFields returns public fields only, including inherited ones, so non-public fields
            // are never read whatever their annotations.
            var fields = obj.getClass().getFields();
            Map<String, Object> map = new HashMap<>();

            for(var field: fields) {

                var annotation = field.getAnnotation(JsonProperty.class);
                // Fields without @JsonProperty are left out entirely, so a new field reaches the
                // log only once it carries that annotation.
                if (annotation == null)
                    continue;
                // An empty annotation value falls back to the Java field name: @JsonProperty on
                // field userId gives key userId, while @JsonProperty("user_id") gives user_id.
                var name = annotation.value().isEmpty() ? field.getName() : annotation.value();

                var skip = field.getAnnotation(SkipFieldLogging.class);
                // A @SkipFieldLogging field keeps its key, but its value is replaced by a fixed
                // mask and never read, so anything nested under it is not converted either.
                if (skip != null)
                    map.put(name, "***********");
                else {
                    try {
                        map.put(name, convertRequestToMap(field.get(obj)));
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is logged as null instead of failing the
                        // whole save.
                        map.put(name, null);
                    }
                }
            }

            result = map;
        }

        return result;
    }

    /**
     * Only these boxed types pass through unchanged. UUIDs, characters, enums and dates are written
     * as text; any other type goes through the field-reflection branch.
     */
    private boolean valueSupportedByJson(Object obj) {
        return  obj instanceof Boolean ||
                obj instanceof Long ||
                obj instanceof Integer ||
                obj instanceof String ||
                obj instanceof Double ||
                obj instanceof Byte ||
                obj instanceof Float ||
                obj instanceof Short;
    }

    /**
     * Replaces everything after the last dot of the header value with a mask, keeping the first
     * two JWT parts. Example: "Bearer aaa.bbb.ccc" becomes "Bearer aaa.bbb." plus the mask. A
     * value without a dot gives lastIndexOf -1 and substring(0, 0) is empty, so the whole value
     * becomes just the mask. Only the lowercase key "authorization" is looked up.
     */
    private void removeJwtSignature(RequestLog requestLog) {

        if (requestLog.headers.containsKey("authorization")) {
            String auth = requestLog.headers.get("authorization");
            auth = auth.substring(0, auth.lastIndexOf(".")+1) + "***********";
            requestLog.headers.put("authorization", auth);
        }
    }

    /**
     * Nested maps recurse with three more spaces of indent. List items are numbered from 1 as [1],
     * [2], and so on. Scalars follow a label padded to FIELD_LENGTH and are printed through
     * String.valueOf, so null prints as null.
     */
    private void addJsonMap(StringBuilder result, Map<String, Object> params, String indent) {
        for(var key: params.keySet()) {
            var value = params.get(key);
            if (value instanceof Map) {
                result.append("\n").append(indent).append(key).append(":");
                addJsonMap(result, (Map<String, Object>)value, indent + "   ");
            }
            else if (value instanceof List) {
                result.append("\n").append(indent).append(key).append(":");
                var list = (List)value;
                var itemNumber = 0;
                for(var item: list) {
                    itemNumber++;
                    if (item instanceof Map) {
                        result.append(indent).append("[").append(itemNumber).append("]\n");
                        addJsonMap(result, (Map<String, Object>)item, indent + "   ");
                    }
                    else {
                        result.append("\n").append(pad(indent + "   [" + itemNumber + "]: ", FIELD_LENGTH)).append(String.valueOf(item));
                    }
                }
            } else {
                result.append("\n").append(pad(indent + key + ":", FIELD_LENGTH)).append(String.valueOf(value));
            }
        }
    }

    /**
     * Example: pad("a:", 5) gives "a:" plus three spaces; a value already at or past length is
     * returned unchanged and never truncated.
     */
    private String pad(String value, int length) {
        var result = new StringBuilder();
        result.append(value);

        while(result.length() < length)
            result.append(" ");

        return result.toString();
    }

    /**
     * Creates or truncates the file and writes all bytes, with try-with-resources closing the
     * stream. Any failure is rethrown wrapped in a RuntimeException, which save passes on to its
     * caller.
     */
    public static void writeAllBytes(String path, byte[] content)
    {
        try (FileOutputStream fs = new FileOutputStream(path)) {
            fs.write(content);
            fs.flush();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
