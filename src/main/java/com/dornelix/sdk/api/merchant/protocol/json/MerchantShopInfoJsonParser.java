package com.dornelix.sdk.api.merchant.protocol.json;

import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopInfo;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser;
import com.dornelix.sdk.api.web.protocol.json.ParseHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads "timestamp" (ms) and "shop": {shop, see {@link #parseShop}}; the shop is empty without it.
 */
public class MerchantShopInfoJsonParser extends BaseJsonResponseParser<MerchantShopInfo> {

    @Override
    protected MerchantShopInfo parseJson(Message<?> requestMessage, JSONObject json) {
        MerchantShopInfo res = new MerchantShopInfo();
        res.setTimeStamp(json.optLong("timestamp", System.currentTimeMillis()));
        JSONObject shop = json.optJSONObject("shop");
        res.setMerchantShop(shop != null ? parseShop(shop) : new MerchantShop());
        return res;
    }

    /**
     * Reads a shop: "id", "password" (may be left out) and its fields ({@link MerchantShop.Fields}
     * keys and any others), which become the shop's settings.
     */
    public static MerchantShop parseShop(JSONObject json) {
        MerchantShop shop = new MerchantShop();
        shop.setId(json.optString("id", ""));
        shop.setPassword(optString(json, "password"));
        HashMap<String, Object> settings = ParseHelper.toMap(json);
        settings.remove("id");
        settings.remove("password");
        shop.setSettings(settings);
        return shop;
    }
}
