package com.dornelix.sdk.api.model.push;

import java.io.Serializable;

/**
 * A notification sent to the user: its type, text, time and an entity that depends on the type.
 *
 * @param <T> the entity type, e.g. {@link com.dornelix.sdk.api.model.push.entity.TransactionPushEntity}
 *            for {@link Type#TRANSACTION_UPDATE}
 */
public class Push<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Push types
     */
    public static final class Type {
        public static final String TRANSACTION_UPDATE = "transactionupdate";
        public static final String NEW_CHAT_MESSAGE = "newchatmessage";
        public static final String ORDER_STATUS_CHANGED = "orderstatuschanged";

        private Type() {
        }
    }

    private final String mType;
    private final T mEntity;
    private String mMessage;
    private long mTimeStamp;

    public Push(String type, T entity) {
        mType = type;
        mEntity = entity;
    }

    public String getType() {
        return mType;
    }

    public boolean isType(String type) {
        return mType != null && mType.equals(type);
    }

    public T getEntity() {
        return mEntity;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeMillis) {
        mTimeStamp = timeMillis;
    }
}
