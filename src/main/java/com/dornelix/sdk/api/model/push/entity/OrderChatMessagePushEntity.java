package com.dornelix.sdk.api.model.push.entity;

import java.io.Serializable;

/**
 * Entity of a "newchatmessage" push: the order the message was written in.
 */
public class OrderChatMessagePushEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mOrderId;

    public OrderChatMessagePushEntity(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
