package com.dornelix.sdk.api.model.task;

/**
 * A running job that can be aborted, such as a request to the server.
 */
public interface Task {

    /**
     * Aborts the task; its result is not delivered any more.
     *
     * @return true if the task was aborted by this call.
     */
    boolean abort();

    boolean isAborted();

    /**
     * @return true once the task has its result.
     */
    boolean isCompleted();
}
