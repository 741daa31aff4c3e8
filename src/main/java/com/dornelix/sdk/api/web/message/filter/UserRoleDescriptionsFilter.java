/*
 * Sends the wanted role description ids as one array value under Message.Param.QUERY_ID.
 */
package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Narrows a list of role descriptions to the given ids.
 */
public class UserRoleDescriptionsFilter extends AbsFilter {

    private String[] mIds;

    public void setIds(String[] ids) {
        this.mIds = ids;
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        // With no ids set the map stays empty, so the request carries no id narrowing.
        applyIfNotNull(params, Message.Param.QUERY_ID, mIds);
        return params;
    }
}
