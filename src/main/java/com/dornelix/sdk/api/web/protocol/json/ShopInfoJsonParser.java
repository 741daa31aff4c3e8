package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.MerchantSimple;
import com.dornelix.sdk.api.model.entity.Rate;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.Tag;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "timestamp" (server time, ms), "shop": {shop, see {@link #parseShop}; an empty shop
 * without it} and "merchant" ({@link ParseHelper#parseSimpleMerchant}; defaults to the shop's).
 */
public class ShopInfoJsonParser extends BaseJsonResponseParser<ShopInfo> {

    @Override
    protected ShopInfo parseJson(Message<?> requestMessage, JSONObject json) {
        ShopInfo res = new ShopInfo();
        res.setTimeStamp(json.optLong("timestamp", System.currentTimeMillis()));
        // Callers read the shop of every reply, a rejected one too, so there is always one.
        JSONObject shopJson = json.optJSONObject("shop");
        res.setShop(parseShop(shopJson != null ? shopJson : new JSONObject()));
        MerchantSimple merchant = parseMerchant(json.optJSONObject("merchant"));
        res.setMerchant(merchant != null ? merchant : res.getShop().getMerchant());
        return res;
    }

    /**
     * Reads a shop: "id", "password", "name", "description", "type", "service_type", "address",
     * "logo_small", "logo_large", "max_distance" (m), "latitude", "longitude",
     * "preauthorization_amount", "merchant", "public_key", "settings": {name: value}, "ratings":
     * [{"value", "count"}], "tags": [{"id", "name"}], "closing_time" (ms), "closing_offset" (ms).
     */
    public static Shop parseShop(JSONObject json) {
        Shop shop = new Shop();
        shop.setId(optString(json, "id", ""));
        shop.setPassword(optString(json, "password"));
        shop.setName(optString(json, "name", ""));
        shop.setDescription(optString(json, "description", ""));
        shop.setType(optString(json, "type"));
        shop.setServiceType(optString(json, "service_type"));
        shop.setAddress(optString(json, "address"));
        shop.setLogoSmall(optString(json, "logo_small"));
        shop.setLogoLarge(optString(json, "logo_large"));
        shop.setMaxDistance(json.optDouble("max_distance", 0));
        shop.setLatitude(json.optDouble("latitude", 0));
        shop.setLongitude(json.optDouble("longitude", 0));
        shop.setPreAuthorizationAmount(json.optDouble("preauthorization_amount", 0));
        shop.setMerchant(parseMerchant(json.optJSONObject("merchant")));
        shop.setPublicKey(optString(json, "public_key", ""));

        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            shop.setSettings(ParseHelper.toMap(settings));
        }
        JSONArray ratings = json.optJSONArray("ratings");
        if (ratings != null) {
            ArrayList<Rate> list = new ArrayList<>(ratings.length());
            for (int i = 0; i < ratings.length(); i++) {
                JSONObject rate = ratings.optJSONObject(i);
                if (rate != null) {
                    list.add(RateListJsonParser.parseRate(rate));
                }
            }
            shop.setRatings(list);
        }
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            ArrayList<Tag> list = new ArrayList<>(tags.length());
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    list.add(TagsListJsonParser.parseTag(tag));
                }
            }
            shop.setTags(list);
        }
        if (json.has("closing_time") && !json.isNull("closing_time")) {
            shop.setClosingTime(json.optLong("closing_time"));
        }
        shop.setClosingOffset(json.optLong("closing_offset"));
        return shop;
    }

    /**
     * A string value, or the fallback when the key is missing or JSON null.
     */
    private static String optString(JSONObject json, String key, String fallback) {
        String value = optString(json, key);
        return value != null ? value : fallback;
    }

    private static MerchantSimple parseMerchant(JSONObject json) {
        if (json == null) {
            return null;
        }
        MerchantSimple merchant = new MerchantSimple();
        ParseHelper.parseSimpleMerchant(json, merchant);
        return merchant;
    }
}
