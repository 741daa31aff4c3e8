package com.dornelix.sdk.api.web.callback;

import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

/**
 * Hands responses and errors on to a wrapped callback that can be swapped; a null wrapped
 * callback leaves them unhandled. Subclasses may change a response in
 * {@link #invokeOnComplete(Response)} before it is handed on.
 *
 * @param <T> the response result type.
 */
public class RequestCallbackWrapper<T> implements RequestCallback<T> {

    private RequestCallback<T> mCallback;

    public RequestCallbackWrapper(RequestCallback<T> callback) {
        mCallback = callback;
    }

    public void set(RequestCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public boolean onComplete(Response<T> response) {
        return invokeOnComplete(response);
    }

    @Override
    public boolean onError(RpError error) {
        return mCallback != null && mCallback.onError(error);
    }

    protected boolean invokeOnComplete(Response<T> response) {
        return mCallback != null && mCallback.onComplete(response);
    }
}
