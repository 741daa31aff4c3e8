/*
 * Pairs a list of Order entries with the OrderFilter it belongs to and a total count.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.OrderFilter;

import java.io.Serializable;
import java.util.List;

/**
 * Order List for {@link OrdersList#getFilter()}
 */
public class OrdersList implements Serializable {

    private List<Order> mList;

    private OrderFilter mFilter = null;

    /**
     * Holds whatever setTotalCount stored and is not derived from mList, so it can differ from
     * getList().size(); it defaults to 0.
     */
    private int mTotalCount;

    public List<Order> getList() {
        return mList;
    }

    public void setList(final List<Order> list) {
        mList = list;
    }

    public OrderFilter getFilter() {
        return mFilter;
    }

    public void setFilter(final OrderFilter filter) {
        mFilter = filter;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(final int totalCount) {
        mTotalCount = totalCount;
    }
}
