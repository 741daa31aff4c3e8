/*
 * Holds one message of an order's chat, with its time in milliseconds, and writes it into a
 * request Message; of its four fields only the order id and the text are passed on by applyTo,
 * while the sender and the time are only stored.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;

/**
 * A message in the chat of an order.
 */
public class ChatMessage implements Serializable {

    private String mOrderId;
    private String mSender;
    private String mText;
    private long mTimeStamp;

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        this.mSender = sender;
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
     * Adds the order id and the text to the message.
     */
    public void applyTo(Message<?> message) {
        // The order id goes under the shared Message.Param.ORDER_ID key, while the text uses a
        // plain "text" key.
        AbsFilter.applyIfNotNull(message, Message.Param.ORDER_ID, mOrderId);
        AbsFilter.applyIfNotNull(message, "text", mText);
    }
}
