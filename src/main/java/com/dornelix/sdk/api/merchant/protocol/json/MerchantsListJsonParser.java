package com.dornelix.sdk.api.merchant.protocol.json;

import com.dornelix.sdk.api.model.entity.SimpleListItem;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "merchants": [{"id", "str_name"}]; the list is empty without it.
 */
public class MerchantsListJsonParser extends BaseJsonResponseParser<ArrayList<SimpleListItem>> {

    @Override
    protected ArrayList<SimpleListItem> parseJson(Message<?> requestMessage, JSONObject json) {
        return parseItems(json.optJSONArray("merchants"));
    }

    /**
     * The "id" and "str_name" of each object in the array; empty for a null array.
     */
    static ArrayList<SimpleListItem> parseItems(JSONArray array) {
        ArrayList<SimpleListItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    SimpleListItem listItem = new SimpleListItem();
                    listItem.setId(optString(item, "id"));
                    listItem.setName(optString(item, "str_name"));
                    list.add(listItem);
                }
            }
        }
        return list;
    }
}
