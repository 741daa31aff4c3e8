/*
 * Converts the reply's access entries into UserAccessList items. Each item pairs a merchant id
 * with its list of access rights, read through ServerInfoJsonParser.toStringList.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserAccessList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "access_list": [{"merchant" (merchant id), "access": [right]}]; the list is empty without
 * it.
 */
public class UserAccessListJsonParser extends BaseJsonResponseParser<UserAccessList> {

    @Override
    protected UserAccessList parseJson(Message<?> requestMessage, JSONObject json) {
        UserAccessList res = new UserAccessList();
        ArrayList<UserAccessList.Item> list = new ArrayList<>();
        JSONArray items = json.optJSONArray("access_list");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemJson = items.optJSONObject(i);
                // Non-object entries are skipped, and an absent array gives an empty list.
                if (itemJson != null) {
                    UserAccessList.Item item = new UserAccessList.Item();
                    item.setMerchant(optString(itemJson, "merchant"));
                    ArrayList<String> access = ServerInfoJsonParser.toStringList(itemJson.optJSONArray("access"));
                    // toStringList returns null for a missing array, so an empty list is put in
                    // its place and every item gets a non-null access list.
                    item.setAccess(access != null ? access : new ArrayList<String>());
                    list.add(item);
                }
            }
        }
        res.setList(list);
        return res;
    }
}
