/*
 * Turns request maps into JSON text and signs JSON objects. toJson converts Java values
 * recursively; hash writes a canonical string through appendCanonical and passes it with the
 * secret to ApiHash.hmacSha256. BaseJsonResponseParser calls hash on each reply when a secret is
 * set, so the canonical form must stay in step with the server in both directions.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.utils.ApiHash;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;
import com.dornelix.sdk.api.web.protocol.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds a request as a JSON object. The hash is HMAC-SHA256, keyed with the secret, over the
 * canonical form of the request: object keys sorted, the "hash" entry left out, numbers and strings
 * written as JSON writes them. Responses are signed the same way.
 */
public class JsonRequestBuilder implements RequestBuilder {

    @Override
    public String build(Map<String, Object> message) {
        return toJson(message).toString();
    }

    @Override
    public String calculateHash(Map<String, Object> message, String secret) {
        // A map always converts to a JSONObject, so the cast holds for any non-null message.
        return hash((JSONObject) toJson(message), secret);
    }

    /**
     * The hash of a JSON object, its own "hash" entry left out.
     */
    public static String hash(JSONObject json, String secret) {
        StringBuilder builder = new StringBuilder();
        // Only the top-level "hash" key is skipped; nested objects keep theirs.
        appendCanonical(builder, json, true);
        return ApiHash.hmacSha256(builder.toString(), secret);
    }

    /**
     * Turns maps, collections, arrays and filters into JSON values; entries with a null key are
     * left out.
     */
    public static Object toJson(Object value) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            } else if (value instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // A null-keyed entry is dropped rather than written under the key "null".
                    if (entry.getKey() != null) {
                        json.put(entry.getKey().toString(), toJson(entry.getValue()));
                    }
                }
                return json;
            } else if (value instanceof AbsFilter) {
                // A filter is serialised through its toParams() result, converted by the same
                // rules.
                return toJson(((AbsFilter) value).toParams());
            } else if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    array.put(toJson(item));
                }
                return array;
            } else if (value.getClass().isArray()) {
                // Arrays, primitive ones such as int[] included, are read by reflection, each
                // element converted like any other value.
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.put(toJson(Array.get(value, i)));
                }
                return array;
            } else if (value instanceof Number || value instanceof Boolean || value instanceof String
                    || value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
            // Any other object is sent as its toString() text.
            return value.toString();
        } catch (JSONException e) {
            // put fails on values JSON cannot hold, such as a non-finite double; this is rethrown
            // as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    private static void appendCanonical(StringBuilder builder, Object value, boolean skipHash) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            List<String> keys = new ArrayList<String>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!(skipHash && "hash".equals(key))) {
                    keys.add(key);
                }
            }
            // Keys are sorted in String natural order, which is case-sensitive:
            // {"b":1,"A":2,"a":3} is written as {"A":2,"a":3,"b":1}.
            Collections.sort(keys);
            builder.append('{');
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(JSONObject.quote(keys.get(i))).append(':');
                appendCanonical(builder, json.opt(keys.get(i)), false);
            }
            builder.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            builder.append('[');
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                appendCanonical(builder, array.opt(i), false);
            }
            builder.append(']');
        } else if (value instanceof Number) {
            try {
                // numberToString drops a zero fraction, so 2.0 is written as 2; when it refuses
                // the number, the fallback writes the number's own text.
                builder.append(JSONObject.numberToString((Number) value));
            } catch (JSONException e) {
                builder.append(value);
            }
        } else if (value instanceof String) {
            builder.append(JSONObject.quote((String) value));
        } else {
            // Booleans and JSONObject.NULL land here and print as true, false or null; a Java null
            // also gives null.
            builder.append(value == null ? "null" : value.toString());
        }
    }
}
