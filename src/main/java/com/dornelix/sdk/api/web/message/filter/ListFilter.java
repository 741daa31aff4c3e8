package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Paging of a list request: how many items to return ("query_count") and how many to skip first
 * ("query_skip"). Unset values are not sent.
 */
public class ListFilter extends AbsFilter {
    private static final long serialVersionUID = 1L;

    private Integer mCount;
    private Integer mSkip;

    public void setCount(Integer count) {
        mCount = count;
    }

    public void setSkip(Integer skip) {
        mSkip = skip;
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, Message.Param.QUERY_COUNT, mCount);
        applyIfNotNull(params, Message.Param.QUERY_SKIP, mSkip);
        return params;
    }
}
