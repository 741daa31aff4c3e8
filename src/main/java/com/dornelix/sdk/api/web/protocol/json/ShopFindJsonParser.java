/*
 * Produces a ShopFind whose list holds one Shop for each object in the reply's shop array. Each
 * Shop is built by ShopInfoJsonParser.parseShop, which ShopInfoJsonParser also uses for its own
 * single shop.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "shops": [shop, see {@link ShopInfoJsonParser#parseShop}]; the list is empty without it.
 */
public class ShopFindJsonParser extends BaseJsonResponseParser<ShopFind> {

    @Override
    protected ShopFind parseJson(Message<?> requestMessage, JSONObject json) {
        ShopFind res = new ShopFind();
        ArrayList<Shop> list = new ArrayList<>();
        JSONArray shops = json.optJSONArray("shops");
        if (shops != null) {
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.optJSONObject(i);
                // Non-object entries are skipped. An absent array leaves the list empty but still
                // set, never null.
                if (shop != null) {
                    list.add(ShopInfoJsonParser.parseShop(shop));
                }
            }
        }
        res.setList(list);
        return res;
    }
}
