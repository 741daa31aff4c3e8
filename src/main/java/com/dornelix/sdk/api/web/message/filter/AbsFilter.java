package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters that a filter or an entity adds to a message.
 */
public abstract class AbsFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Adds the parameters of {@link #toParams()} to the message.
     */
    public void applyTo(Message<?> message) {
        message.addParameters(toParams());
    }

    public abstract HashMap<String, Object> toParams();

    public static void applyIfNotNull(Message<?> message, String key, Object value) {
        if (value != null) {
            message.addParameter(key, value);
        }
    }

    public static void applyIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
