package com.dornelix.sdk.api.web.callback;

import com.dornelix.sdk.api.web.error.RpError;

/**
 * Receives the error of a request or a check.
 */
public interface ErrorCallback {

    /**
     * @param error the error.
     * @return true if the error was handled.
     */
    boolean onError(RpError error);
}
