package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * The amount a payment request charged. The response id is the id used to query it.
 */
public class UserPayment implements Serializable {
    private static final long serialVersionUID = 1L;

    private double mAmount;
    private String mCurrency;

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
}
