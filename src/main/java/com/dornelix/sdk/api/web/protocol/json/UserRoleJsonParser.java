package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserRole;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "role": {role, see {@link #parseRole}}; null without it.
 */
public class UserRoleJsonParser extends BaseJsonResponseParser<UserRole> {

    @Override
    protected UserRole parseJson(Message<?> requestMessage, JSONObject json) {
        return parseRole(json.optJSONObject("role"));
    }

    /**
     * Reads a role: "id", "name"; null for a null object.
     */
    public static UserRole parseRole(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserRole role = new UserRole();
        role.setId(optString(json, "id"));
        role.setName(optString(json, "name"));
        return role;
    }
}
