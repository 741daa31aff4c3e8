/*
 * Builds the parameters of a split-schedule request from a product id and a start and end time,
 * leaving each unset value out of the map.
 */
package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Asks how the time from start to end (milliseconds) splits for a product, and what it costs.
 */
public class SplitScheduleFilter extends AbsFilter {

    private String mProductId;
    private Long mStartDate;
    private Long mEndDate;

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setStartDate(Long timeMillis) {
        this.mStartDate = timeMillis;
    }

    public void setEndDate(Long timeMillis) {
        this.mEndDate = timeMillis;
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, Message.Param.PRODUCT, mProductId);
        // The times go out unchanged as Long milliseconds; with only a product set, the map holds
        // just Message.Param.PRODUCT.
        applyIfNotNull(params, Message.Param.QUERY_START_DATE, mStartDate);
        applyIfNotNull(params, Message.Param.QUERY_END_DATE, mEndDate);
        return params;
    }
}
