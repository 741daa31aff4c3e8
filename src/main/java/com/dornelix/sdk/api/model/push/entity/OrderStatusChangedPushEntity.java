/*
 * Holds an order id and a status string, fixed at construction and only read back through the two
 * getters; being Serializable, it can travel inside a serialised Push.
 */
package com.dornelix.sdk.api.model.push.entity;

import java.io.Serializable;

/**
 * Entity of an "orderstatuschanged" push: the order and its new status.
 */
public class OrderStatusChangedPushEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mOrderId;
    private final String mStatus;

    public OrderStatusChangedPushEntity(String orderId, String status) {
        mOrderId = orderId;
        mStatus = status;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getStatus() {
        return mStatus;
    }
}
