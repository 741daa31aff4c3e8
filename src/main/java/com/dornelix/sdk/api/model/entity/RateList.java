/*
 * Wraps a list of rates as a serializable holder; the getter returns the stored list itself, which
 * stays null until set.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of {@link Rate}
 */
public class RateList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Rate> mList;

    public ArrayList<Rate> getList() {
        return mList;
    }

    public void setList(ArrayList<Rate> list) {
        mList = list;
    }
}
