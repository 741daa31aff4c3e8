/*
 * Reads the reply's "orders" array into an OrdersList, each object element through
 * OrderJsonParser.parseOrder, and records the server's total count.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.OrdersList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads "orders": [order, see {@link OrderJsonParser#parseOrder}] and "total_count" (default: the
 * list size); the list is empty without it.
 */
public class OrdersListJsonParser extends BaseJsonResponseParser<OrdersList> {

    @Override
    protected OrdersList parseJson(Message<?> requestMessage, JSONObject json) {
        OrdersList res = new OrdersList();
        List<Order> list = new ArrayList<>();
        JSONArray orders = json.optJSONArray("orders");
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject item = orders.optJSONObject(i);
                // Non-object elements are skipped and not counted.
                if (item != null) {
                    list.add(OrderJsonParser.parseOrder(item));
                }
            }
        }
        res.setList(list);
        // Without "total_count" the total is the number of orders parsed: for an array of three
        // objects and one string it is 3.
        res.setTotalCount(json.optInt("total_count", list.size()));
        return res;
    }
}
