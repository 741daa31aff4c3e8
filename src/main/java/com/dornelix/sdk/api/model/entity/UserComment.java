/*
 * Holds one mark with its comment text, the rated object and its type, and a timestamp, and writes
 * the request fields into a message through applyTo.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;

/**
 * A mark with a comment, given to an object (a user, a shop, an order).
 */
public class UserComment implements Serializable {

    private String mObject;
    private String mObjectType;
    private int mMark;
    private String mText;
    private long mTimeStamp;

    public String getObject() {
        return mObject;
    }

    public void setObject(String object) {
        this.mObject = object;
    }

    public String getObjectType() {
        return mObjectType;
    }

    public void setObjectType(String objectType) {
        this.mObjectType = objectType;
    }

    public int getMark() {
        return mMark;
    }

    public void setMark(int mark) {
        this.mMark = mark;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeMillis) {
        this.mTimeStamp = timeMillis;
    }

    /**
     * Adds the rated object, the mark and the text to the message.
     */
    public void applyTo(Message<?> message) {
        AbsFilter.applyIfNotNull(message, "object", mObject);
        AbsFilter.applyIfNotNull(message, "object_type", mObjectType);
        // The mark is added unconditionally, 0 included, since an int field has no null state,
        // unlike the three strings passed through AbsFilter.applyIfNotNull; the timestamp is never
        // written to the message.
        message.addParameter("mark", mMark);
        AbsFilter.applyIfNotNull(message, "text", mText);
    }
}
