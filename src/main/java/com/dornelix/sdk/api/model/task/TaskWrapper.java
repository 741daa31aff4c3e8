package com.dornelix.sdk.api.model.task;

/**
 * Stands for a chain of tasks: it always holds the task that is currently running. Aborting the
 * wrapper aborts that task and every task set afterwards.
 */
public class TaskWrapper implements Task {

    private Task mTask;
    private boolean isAborted = false;

    /**
     * Makes the given task the current one. After {@link #abort()} the task is aborted at once.
     */
    public synchronized void set(Task task) {
        mTask = task;
        if (isAborted && task != null) {
            task.abort();
        }
    }

    @Override
    public synchronized boolean abort() {
        if (isAborted) {
            return false;
        }
        isAborted = true;
        if (mTask != null) {
            mTask.abort();
        }
        return true;
    }

    @Override
    public synchronized boolean isAborted() {
        return isAborted;
    }

    @Override
    public synchronized boolean isCompleted() {
        return mTask != null && mTask.isCompleted();
    }
}
