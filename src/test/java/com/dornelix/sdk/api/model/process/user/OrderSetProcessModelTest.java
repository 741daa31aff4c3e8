/*
 * Sets an order for two of one product at the shop it names, through an anonymous
 * OrderSetProcessModel whose result callbacks forward to a Result. The login, PIN and account
 * hooks are left empty. The test checks the amount of the returned order and the order record the
 * test server keeps.
 */
package com.dornelix.sdk.api.model.process.user;

import com.dornelix.sdk.api.UserApiTestSupport;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderSetProcessModelTest extends UserApiTestSupport {

    @Test
    public void orderIsSetAtTheShopItNames() throws Exception {
        Product coffee = new Product();
        coffee.setId("prod-coffee");
        Order order = new Order();
        order.setShopId("shop-cafe");
        // The order carries only the product id and a count of 2, so the amount checked below has
        // to be filled in from the server side.
        order.setProducts(Collections.singletonList(new BookedProduct(coffee, 2)));
        order.setAccount(login("anna@example.com").getAccount("CREDITCARD", "4242"));
        final Result<Order> result = new Result<>();
        new OrderSetProcessModel() {
            @Override public void onLoginRequired() { }
            @Override public void onPinRequired() { }
            @Override public void onAccountRequired() { }
            // Both result callbacks hand their value to the Result, which the test then awaits.
            @Override public boolean onComplete(Response<Order> response) { return result.onComplete(response); }
            @Override public boolean onError(RpError error) { return result.onError(error); }
        }.userSetOrder(null, order, 0);
        Order set = result.await().response.getResult();
        assertEquals(5.0, set.getAmount(), 0);

        // The newest order is the last entry of the server's orders array; it must match the
        // returned id, the shop and the count of 2.
        JSONArray held = server.state().getJSONArray("orders");
        JSONObject last = held.getJSONObject(held.length() - 1);
        assertEquals(set.getId(), last.getString("id"));
        assertEquals("shop-cafe", last.getString("shop"));
        assertEquals(2, last.getJSONArray("products").getJSONObject(0).getInt("count"));
    }
}
