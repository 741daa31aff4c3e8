/*
 * Holds a list of Push items together with a ListFilter and two counters, all set independently
 * through setters.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.web.message.filter.ListFilter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of {@link Push}
 */
public class PushesList implements Serializable {

    /**
     * Elements are Push with any type argument, so items of different push types can share one
     * list.
     */
    private ArrayList<Push<?>> mList;

    private ListFilter mFilter;

    /**
     * Neither counter is computed from mList; both default to 0 and hold only what their setters
     * stored.
     */
    private int mTotalCount;

    private int mUnreadedCount;

    public ArrayList<Push<?>> getList() {
        return mList;
    }

    public void setList(final ArrayList<Push<?>> list) {
        mList = list;
    }

    public ListFilter getFilter() {
        return mFilter;
    }

    public void setFilter(final ListFilter filter) {
        mFilter = filter;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getUnreadedCount() {
        return mUnreadedCount;
    }

    public void setUnreadedCount(final int unreadedCount) {
        mUnreadedCount = unreadedCount;
    }

    public void setTotalCount(final int totalCount) {
        mTotalCount = totalCount;
    }
}
