/*
 * Reads the reply's extension names into a UserExtensionsList, reusing
 * ServerInfoJsonParser.toStringList for the array.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserExtensionsList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "extensions": [extension name]; the list is empty without it.
 */
public class UserExtensionsJsonParser extends BaseJsonResponseParser<UserExtensionsList> {

    @Override
    protected UserExtensionsList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<String> list = ServerInfoJsonParser.toStringList(json.optJSONArray("extensions"));
        UserExtensionsList res = new UserExtensionsList();
        // toStringList gives null for a missing array; that null is replaced here so the list is
        // never null.
        res.setList(list != null ? list : new ArrayList<String>());
        return res;
    }
}
