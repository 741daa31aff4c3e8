/*
 * Turns the reply's "inventory" array into an Inventory whose list holds one InventoryProduct per
 * object element, each read by InventoryProductJsonParser.parseItem, which fills the product keys
 * and then the item id.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Inventory;
import com.dornelix.sdk.api.model.entity.InventoryProduct;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "inventory": [inventory item, see {@link InventoryProductJsonParser#parseItem}]; the list
 * is empty without it.
 */
public class InventoryJsonParser extends BaseJsonResponseParser<Inventory> {

    @Override
    protected Inventory parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<InventoryProduct> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("inventory");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object elements are skipped, and a missing array leaves an empty list rather
                // than null.
                if (item != null) {
                    list.add(InventoryProductJsonParser.parseItem(item));
                }
            }
        }
        Inventory res = new Inventory();
        res.setList(list);
        return res;
    }
}
