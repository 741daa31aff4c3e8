package com.dornelix.sdk.api.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API's log: each request and response of {@link com.dornelix.sdk.api.web.WebServiceAsync}
 * and each transport error is handed to the registered listeners, on the thread that logs it.
 */
public final class ApiLog {

    public enum Level {
        DEBUG, ERROR
    }

    /**
     * Receives the log records.
     */
    public interface Listener {
        void onLog(Level level, String message);
    }

    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();

    private ApiLog() {
    }

    public static void addListener(Listener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void log(Level level, String message) {
        for (Listener listener : sListeners) {
            listener.onLog(level, message);
        }
    }
}
