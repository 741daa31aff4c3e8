/*
 * Turns a reply's "shops" array into a MerchantShopsList, reading each object entry with
 * MerchantShopInfoJsonParser.parseShop; a missing array gives an empty list rather than null.
 */
package com.dornelix.sdk.api.merchant.protocol.json;

import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopsList;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "shops": [shop, see {@link MerchantShopInfoJsonParser#parseShop}]; the list is empty
 * without it.
 */
public class MerchantShopsListJsonParser extends BaseJsonResponseParser<MerchantShopsList> {

    @Override
    protected MerchantShopsList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<MerchantShop> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("shops");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and such entries
                // are skipped: [{"id":"a"}, 5] yields one shop, so the list can be shorter than
                // the array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(MerchantShopInfoJsonParser.parseShop(item));
                }
            }
        }
        MerchantShopsList res = new MerchantShopsList();
        res.setList(list);
        return res;
    }
}
