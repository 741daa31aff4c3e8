package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.InventoryProduct;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "item": {inventory item, see {@link #parseItem}}; null without it.
 */
public class InventoryProductJsonParser extends BaseJsonResponseParser<InventoryProduct> {

    @Override
    protected InventoryProduct parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject item = json.optJSONObject("item");
        return item != null ? parseItem(item) : null;
    }

    /**
     * Reads an inventory item: "item_id" and the product keys of
     * {@link ProductJsonParser#parseProduct}.
     */
    public static InventoryProduct parseItem(JSONObject json) {
        InventoryProduct res = ProductJsonParser.parseProduct(json, new InventoryProduct());
        res.setItemId(optString(json, "item_id"));
        return res;
    }
}
