package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Shop search: service type ("service_type"; "" means any), search radius in meters around the
 * request location ("radius") and whether shops of all merchants are wanted
 * ("query_all_merchants"). Unset values are not sent.
 */
public class ShopFilter extends AbsFilter {
    private static final long serialVersionUID = 1L;

    private String mServiceType;
    private String mRadius;
    private Boolean mQueryAllMerchants;

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    public void setRadius(String radius) {
        mRadius = radius;
    }

    public void setQueryAllMerchants(boolean queryAllMerchants) {
        mQueryAllMerchants = queryAllMerchants;
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, Message.Param.SHOP_SERVICE_TYPE, mServiceType);
        applyIfNotNull(params, "radius", mRadius);
        applyIfNotNull(params, Message.Param.SHOP_QUERY_ALL_MERCHANTS, mQueryAllMerchants);
        return params;
    }
}
