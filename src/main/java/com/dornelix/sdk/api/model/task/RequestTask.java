package com.dornelix.sdk.api.model.task;

import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.Message;

/**
 * A task that delivers a server response to a {@link RequestCallback}.
 *
 * @param <T> the response result type.
 */
public interface RequestTask<T> extends Task {

    /**
     * Replaces the callback, for example after a configuration change.
     *
     * @param callback the new callback, may be null.
     * @param isDeliverResult when true and the task is already completed, the result is delivered
     *                        to the new callback at once.
     */
    void setCallback(RequestCallback<T> callback, boolean isDeliverResult);

    /**
     * The flags a request method takes; the same values as Message.FLAG_*.
     */
    final class Flags {
        public static final int FLAG_OFFLINE_MODE = Message.FLAG_OFFLINE_MODE;
        public static final int FLAG_ONLINE_MODE = Message.FLAG_ONLINE_MODE;
        public static final int FLAG_NO_CACHE = Message.FLAG_NO_CACHE;
        public static final int FLAG_NO_RESPONSE_WARNING = Message.FLAG_NO_RESPONSE_WARNING;
        public static final int FLAG_NO_ERROR_WARNING = Message.FLAG_NO_ERROR_WARNING;
        public static final int FLAG_NO_WARNING = Message.FLAG_NO_WARNING;
        public static final int FLAG_LOW_PRIORITY = Message.FLAG_LOW_PRIORITY;
        public static final int FLAG_HIGH_PRIORITY = Message.FLAG_HIGH_PRIORITY;

        private Flags() {
        }
    }
}
