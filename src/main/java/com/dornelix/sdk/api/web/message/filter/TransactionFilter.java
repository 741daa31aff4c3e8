package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Transactions list: paging, the shops the transactions belong to (see {@link ShopFilter}) and
 * whether only transactions with valid products are wanted ("query_valid").
 */
public class TransactionFilter extends ListFilter {
    private static final long serialVersionUID = 1L;

    private final ShopFilter mShopFilter = new ShopFilter();
    private Boolean mOnlyValid;

    /**
     * @return the shop part of this filter, never null
     */
    public ShopFilter getShopFilter() {
        return mShopFilter;
    }

    public Boolean getOnlyValid() {
        return mOnlyValid;
    }

    public void setOnlyValid(Boolean onlyValid) {
        mOnlyValid = onlyValid;
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = super.toParams();
        params.putAll(mShopFilter.toParams());
        applyIfNotNull(params, Message.Param.QUERY_VALID, mOnlyValid);
        return params;
    }
}
