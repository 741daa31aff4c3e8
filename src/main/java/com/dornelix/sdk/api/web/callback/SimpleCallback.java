package com.dornelix.sdk.api.web.callback;

/**
 * Told when a job without a result is done, or of its error.
 */
public interface SimpleCallback extends ErrorCallback {

    void onComplete();
}
