/*
 * Reads an order from the reply's "order" object; parseOrder is package-visible so
 * OrdersListJsonParser reuses it for each list element. Products are read by
 * ProductJsonParser.parseProduct into plain Product instances and wrapped with their count.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "order": {order, see {@link #parseOrder}}; null without it.
 */
public class OrderJsonParser extends BaseJsonResponseParser<Order> {

    @Override
    protected Order parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject orderJson = json.optJSONObject("order");
        return orderJson != null ? parseOrder(orderJson) : null;
    }

    /**
     * Reads "id", "shop_id", "status", "amount", "currency", "timestamp" (ms), "products":
     * [product (see {@link ProductJsonParser#parseProduct}) + "count"], "account_type",
     * "account_number".
     */
    static Order parseOrder(JSONObject json) {
        Order order = new Order();
        order.setId(optString(json, "id"));
        order.setShopId(optString(json, "shop_id"));
        order.setStatus(optString(json, "status"));
        order.setAmount(json.optDouble("amount", 0));
        order.setCurrency(optString(json, "currency"));
        order.setTimeStamp(json.optLong("timestamp"));
        // Products are set only when the array exists, so without it the order's products stay as
        // Order itself initialises them.
        JSONArray products = json.optJSONArray("products");
        if (products != null) {
            // The capacity is the array length, an upper bound since non-object elements are
            // skipped.
            ArrayList<BookedProduct> list = new ArrayList<>(products.length());
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                if (item != null) {
                    // A product without "count" is booked once, as optInt falls back to 1.
                    list.add(new BookedProduct(ProductJsonParser.parseProduct(item, new Product()),
                            item.optInt("count", 1)));
                }
            }
            order.setProducts(list);
        }
        // The account is built only when "account_type" is present; "account_number" may still be
        // null.
        String accountType = optString(json, "account_type");
        if (accountType != null) {
            order.setAccount(new UserAccount(accountType, optString(json, "account_number")));
        }
        return order;
    }
}
