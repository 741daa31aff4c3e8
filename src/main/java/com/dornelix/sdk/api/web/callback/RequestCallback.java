package com.dornelix.sdk.api.web.callback;

import com.dornelix.sdk.api.web.response.Response;

/**
 * Receives the server response of a request, whatever its status, on the main thread; transport
 * errors go to {@link #onError}.
 *
 * @param <T> the response result type.
 */
public interface RequestCallback<T> extends ErrorCallback {

    /**
     * @param response the parsed response.
     * @return true if the response was handled.
     */
    boolean onComplete(Response<T> response);
}
