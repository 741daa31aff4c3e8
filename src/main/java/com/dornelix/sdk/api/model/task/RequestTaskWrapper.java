package com.dornelix.sdk.api.model.task;

import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

/**
 * A {@link TaskWrapper} for a chain of requests that ends in one result: the steps report their
 * final response or error to this wrapper (it is their callback), and it hands them on to its own
 * callback.
 *
 * @param <T> the result type.
 */
public class RequestTaskWrapper<T> extends TaskWrapper implements RequestTask<T>, RequestCallback<T> {

    private RequestCallback<T> mCallback;
    private Response<T> mResponse;
    private RpError mError;

    @Override
    public void setCallback(RequestCallback<T> callback, boolean isDeliverResult) {
        mCallback = callback;
        if (isDeliverResult && callback != null) {
            if (mResponse != null) {
                callback.onComplete(mResponse);
            } else if (mError != null) {
                callback.onError(mError);
            }
        }
    }

    @Override
    public boolean onComplete(Response<T> response) {
        mResponse = response;
        return mCallback != null && mCallback.onComplete(response);
    }

    @Override
    public boolean onError(RpError error) {
        mError = error;
        return mCallback != null && mCallback.onError(error);
    }

    @Override
    public boolean isCompleted() {
        return mResponse != null || mError != null;
    }
}
