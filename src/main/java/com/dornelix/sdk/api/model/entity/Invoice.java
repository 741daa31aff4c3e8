/*
 * Serializable value holder for one invoice; the amount is a double paired with a currency string,
 * and the due date is a long whose unit the class does not fix.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * An invoice of the user: amount, status and due date.
 */
public class Invoice implements Serializable {
    /**
     * A fixed serial version lets saved invoices still be deserialized after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    private String mId;
    private double mAmount;
    private String mCurrency;
    private String mStatus;
    private long mDueDate;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public long getDueDate() {
        return mDueDate;
    }

    public void setDueDate(long dueDate) {
        mDueDate = dueDate;
    }
}
