package com.dornelix.sdk.api.model.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps running tasks while their owner is re-created (configuration change): push a task, save
 * the returned id in the Bundle, pull it back by id. Id 0 stands for "no task".
 */
public final class TaskStorage {

    private static final Map<Integer, Task> sTasks = new HashMap<>();
    private static int sLastId = 0;

    private TaskStorage() {
    }

    /**
     * @return the id to pull the task with, or 0 for a null task.
     */
    public static synchronized int push(Task task) {
        if (task == null) {
            return 0;
        }
        sLastId++;
        sTasks.put(sLastId, task);
        return sLastId;
    }

    /**
     * Like {@link #push(Task)}, but a null or completed task is not kept and gives 0.
     */
    public static synchronized int pushIfNotCompleted(Task task) {
        return task == null || task.isCompleted() ? 0 : push(task);
    }

    /**
     * Removes and returns the task stored under the id; null for 0 or an unknown id.
     */
    public static synchronized Task pull(int id) {
        return sTasks.remove(id);
    }
}
