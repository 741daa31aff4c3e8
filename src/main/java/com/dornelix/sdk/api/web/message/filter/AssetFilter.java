package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Filters a list of assets by their structure.
 */
public class AssetFilter extends AbsFilter {

    private String mStructure;

    public void setStructure(String structure) {
        this.mStructure = structure;
    }

    @Override
    public void applyTo(Message<?> message) {
        message.addParameters(toParams());
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, "query_structure", mStructure);
        return params;
    }
}
