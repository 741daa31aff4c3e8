/*
 * Sends an asset structure as "query_structure"; with no structure set, toParams returns an empty
 * map and nothing is added to the message.
 */
package com.dornelix.sdk.api.web.message.filter;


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
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, "query_structure", mStructure);
        return params;
    }
}
