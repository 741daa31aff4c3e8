package com.dornelix.sdk.api.model.task;

import com.dornelix.sdk.api.web.callback.SimpleCallback;

/**
 * A task whose result is only "done" or an error, reported to a {@link SimpleCallback}.
 */
public interface SimpleRequestTask extends Task {

    /**
     * Replaces the callback.
     *
     * @param callback the new callback.
     * @param isDeliverResult when true and the task is already completed, the new callback is told
     *                        at once.
     */
    void setCallback(SimpleCallback callback, boolean isDeliverResult);
}
