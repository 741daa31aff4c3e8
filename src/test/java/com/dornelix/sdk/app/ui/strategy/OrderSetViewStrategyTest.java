/*
 * Runs OrderSetViewStrategy inside a bare fragment hosted by SingleFragmentActivity. Its delegate
 * keeps the completed response in result and declines errors by returning false. The first test
 * sets an order on Anna's first account, enters the PIN, and compares the response with the order
 * the server stores. The second test loads a shop's products through API calls and checks when
 * Anna is asked to choose an account. Server state is read inside synchronized(server).
 */
package com.dornelix.sdk.app.ui.strategy;

import android.os.Bundle;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.UserApiTestSupport;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class OrderSetViewStrategyTest extends AppTestSupport {

    /**
     * The tag used to look up the strategy's account-chooser dialog.
     */
    private static final String DLG_TAG_CHOOSE_ACCOUNT = "OrderSetViewStrategy.DLG_TAG_CHOOSE_ACCOUNT";

    /** A screen that sets an order with the strategy. */
    public static class OrderFragment extends BaseFragment implements OrderSetViewStrategy.Delegate {
        final OrderSetViewStrategy strategy = new OrderSetViewStrategy();
        Response<Order> result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addLifeCycleObserver(strategy);
        }

        public void onStart(OrderSetViewStrategy strategy) {
        }

        /**
         * Keeps the response for the test to poll and returns true.
         */
        public boolean onComplete(OrderSetViewStrategy strategy, Response<Order> response) {
            result = response;
            return true;
        }

        public boolean onError(OrderSetViewStrategy strategy, RpError error) {
            return false;
        }
    }

    @Test
    public void settingAnOrderAsksForThePinAndTheStandInHoldsIt() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(SingleFragmentActivity.newIntent(app, new FragmentComponents(OrderFragment.class, null)));
        OrderFragment screen = host.fragment(OrderFragment.class);
        Order order = new Order();
        order.setAmount(7.5);
        order.setCurrency("EUR");
        order.setAccount(HonkioApi.getActiveUser().getAccountsList().get(0));
        // Sets the order with its account already chosen, so the PIN screen is expected next.
        screen.strategy.userSetOrder(order, 0);
        host.step();

        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        host.type(R.id.hk_edtPin, PIN);
        host.click(R.id.hk_btnOk);
        // Waits until onComplete has handed over the response.
        host.runUntil(() -> screen.result != null);
        JSONObject held;
        synchronized (server) {
            // Index 2: the new order must be the third entry in the server's orders array.
            held = server.state().getJSONArray("orders").getJSONObject(2);
        }
        assertEquals(screen.result.getResult().getId(), held.getString("id"));
        // One string compares the user, the amount and the account number together. getDouble
        // gives 7.5, which prints as 7.5.
        assertEquals("user-anna 7.5 4242", held.getString("user") + " " + held.getDouble("amount") + " "
                + held.getString("account_number"));
    }

    @Test
    public void eachOrderOffersTheAccountsItsOwnProductsAllow() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(SingleFragmentActivity.newIntent(app, new FragmentComponents(OrderFragment.class, null)));
        OrderFragment screen = host.fragment(OrderFragment.class);
        // UserApiTestSupport.call returns the API response, so the shop and its products are in
        // hand before any order is set.
        Shop cafe = UserApiTestSupport.call((ApiTestSupport.Result<ShopFind> cb) -> HonkioApi.shopFindById("shop-cafe", 0, cb))
                .getResult().getList().get(0);
        List<Product> products = UserApiTestSupport.call((ApiTestSupport.Result<ShopProducts> cb) ->
                HonkioApi.shopGetProducts(null, cafe, 0, cb)).getResult();

        // the lunch ticket can't be paid with the bonus account: the card is taken without asking
        screen.strategy.userSetOrder(cafe, order(products, "prod-lunch"), 0);
        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        // Leaves the PIN screen before the next order is set.
        host.back();
        // coffee can: both accounts are offered
        screen.strategy.userSetOrder(cafe, order(products, "prod-coffee"), 0);
        // Waits for either the chooser or the PIN screen, so the assertion below decides which one
        // appeared.
        host.runUntil(() -> host.dialog(DLG_TAG_CHOOSE_ACCOUNT) != null || host.fragment(PinFragment.class) != null);
        assertNotNull(host.dialog(DLG_TAG_CHOOSE_ACCOUNT));
    }

    /**
     * Builds an order holding one BookedProduct for productId, with that product's amount and
     * currency. If no product id matches, the order comes back with none of these set; if several
     * match, the last one wins.
     */
    private static Order order(List<Product> products, String productId) {
        Order order = new Order();
        for (Product product : products) {
            if (product.getId().equals(productId)) {
                // new ArrayList makes a resizable copy of the fixed-size list that Arrays.asList
                // returns.
                order.setProducts(new ArrayList<>(Arrays.asList(new BookedProduct(product, 1))));
                order.setAmount(product.getAmount());
                order.setCurrency(product.getCurrency());
            }
        }
        return order;
    }
}
