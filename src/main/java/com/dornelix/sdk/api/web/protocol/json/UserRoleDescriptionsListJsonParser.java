/*
 * Builds a UserRoleDescriptionsList from the reply's "roles" array, reading each entry with
 * UserRoleDescriptionJsonParser.parseRoleDescription.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserRoleDescription;
import com.dornelix.sdk.api.model.entity.UserRoleDescriptionsList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "roles": [role description, see {@link UserRoleDescriptionJsonParser#parseRoleDescription}];
 * the list is empty without it.
 */
public class UserRoleDescriptionsListJsonParser extends BaseJsonResponseParser<UserRoleDescriptionsList> {

    @Override
    protected UserRoleDescriptionsList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<UserRoleDescription> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("roles");
        // When "roles" is missing or not an array, the list passed to setList is empty rather than
        // null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, such as numbers or JSON null, are skipped. For
                // [{"id":"a"}, 5] the list holds one description.
                if (item != null) {
                    list.add(UserRoleDescriptionJsonParser.parseRoleDescription(item));
                }
            }
        }
        UserRoleDescriptionsList res = new UserRoleDescriptionsList();
        res.setList(list);
        return res;
    }
}
