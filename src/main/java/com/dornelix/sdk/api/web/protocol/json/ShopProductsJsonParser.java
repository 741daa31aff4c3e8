/*
 * Collects the products of a shop reply into ShopProducts, each built by
 * ProductJsonParser.parseProduct into a fresh Product and added one at a time.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads "products": [product, see {@link ProductJsonParser#parseProduct}]; the shop id is the one
 * the request was sent to.
 */
public class ShopProductsJsonParser extends BaseJsonResponseParser<ShopProducts> {

    @Override
    protected ShopProducts parseJson(Message<?> requestMessage, JSONObject json) {
        ShopProducts res = new ShopProducts();
        // The shop id comes from the outgoing request, not from the reply. With no request or no
        // shop identity, it is left unset.
        if (requestMessage != null && requestMessage.getShopIdentity() != null) {
            res.setShopId(requestMessage.getShopIdentity().getId());
        }
        JSONArray products = json.optJSONArray("products");
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                // Non-object entries are skipped, and an absent array gives a ShopProducts with no
                // products added.
                if (product != null) {
                    res.add(ProductJsonParser.parseProduct(product, new Product()));
                }
            }
        }
        return res;
    }
}
