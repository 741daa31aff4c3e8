package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;

/**
 * A period of time in a calendar; times are in milliseconds.
 */
public class CalendarEvent implements Serializable {

    private String mId;
    private long mStart;
    private long mEnd;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long timeMillis) {
        this.mStart = timeMillis;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setEnd(long timeMillis) {
        this.mEnd = timeMillis;
    }

    /**
     * Adds the event to the message; without an id the server creates a new event.
     */
    public void applyTo(Message<?> message) {
        AbsFilter.applyIfNotNull(message, "id", mId);
        message.addParameter("start", mStart);
        message.addParameter("end", mEnd);
    }
}
