/*
 * Reads one role description from the reply's "role" object. parseRoleDescription is public and
 * static so that the list parser can reuse it for each entry.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserRoleDescription;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "role": {role description, see {@link #parseRoleDescription}}; null without it.
 */
public class UserRoleDescriptionJsonParser extends BaseJsonResponseParser<UserRoleDescription> {

    @Override
    protected UserRoleDescription parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject role = json.optJSONObject("role");
        // A missing or JSON-null "role" gives a null payload, but the base parser still reads the
        // common reply fields.
        return role != null ? parseRoleDescription(role) : null;
    }

    /**
     * Reads a role description: "id", "code", "name", "description".
     */
    public static UserRoleDescription parseRoleDescription(JSONObject json) {
        UserRoleDescription res = new UserRoleDescription();
        // Each field is null when its key is missing or JSON null, through the base optString.
        res.setId(optString(json, "id"));
        res.setCode(optString(json, "code"));
        res.setName(optString(json, "name"));
        res.setDescription(optString(json, "description"));
        return res;
    }
}
