package com.dornelix.sdk.app.utils;

import com.dornelix.sdk.api.utils.ApiLog;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the API's log records in memory, in the order they come, for the logs screen. The API
 * logs from its worker threads, so the list is safe to add to and read from any thread.
 */
public class ApiLogTracker implements ApiLog.Listener {

    private static final ApiLogTracker sInstance = new ApiLogTracker();

    public final List<Record> records = new CopyOnWriteArrayList<>();

    public static ApiLogTracker getInstance() {
        return sInstance;
    }

    @Override
    public void onLog(ApiLog.Level level, String message) {
        records.add(new Record(level, new Date(), message));
    }

    /**
     * One log record.
     */
    public static class Record implements Serializable {
        private static final long serialVersionUID = 1L;

        public final ApiLog.Level level;
        public final Date time;
        public final String message;

        public Record(ApiLog.Level level, Date time, String message) {
            this.level = level;
            this.time = time;
            this.message = message;
        }
    }
}
