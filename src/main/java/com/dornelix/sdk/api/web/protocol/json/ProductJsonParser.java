/*
 * Reads a product from the reply's "product" object. parseProduct is generic over the Product
 * subtype and fills and returns the instance it is given, so InventoryProductJsonParser and
 * OrderJsonParser share the same key handling for their own product types.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Reads "product": {product, see {@link #parseProduct}}; null without it.
 */
public class ProductJsonParser extends BaseJsonResponseParser<Product> {

    @Override
    protected Product parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject productJson = json.optJSONObject("product");
        return productJson != null ? parseProduct(productJson, new Product()) : null;
    }

    /**
     * Fills a product from "id", "name", "description", "pic" (image URL), "amount", "currency",
     * "validity_time" (ms, 0 = unlimited), "disallowed_accounts": [account type].
     */
    public static <P extends Product> P parseProduct(JSONObject json, P product) {
        product.setId(optString(json, "id"));
        product.setName(optString(json, "name"));
        product.setDescription(optString(json, "description"));
        product.setPicUrl(optString(json, "pic"));
        product.setAmount(json.optDouble("amount", 0));
        product.setCurrency(optString(json, "currency"));
        // A missing validity time reads as 0, which the key list above describes as unlimited.
        product.setValidityTime(json.optLong("validity_time"));
        JSONArray disallowed = json.optJSONArray("disallowed_accounts");
        if (disallowed != null) {
            // Collecting into a HashSet drops duplicate account types; without the key, the
            // disallowed set is left as the product had it.
            product.setDisallowedAccounts(new HashSet<>(ServerInfoJsonParser.toStringList(disallowed)));
        }
        return product;
    }
}
