package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A schedule split into periods, with the total fee of all of them.
 */
public class Schedule implements Serializable {

    private ArrayList<CalendarEvent> mList;
    private double mAmount;
    private String mCurrency;

    public ArrayList<CalendarEvent> getList() {
        return mList;
    }

    public void setList(ArrayList<CalendarEvent> list) {
        this.mList = list;
    }

    /**
     * @return the total fee
     */
    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        this.mAmount = amount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }
}
