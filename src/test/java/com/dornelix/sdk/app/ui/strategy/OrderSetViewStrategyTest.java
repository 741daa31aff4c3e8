package com.dornelix.sdk.app.ui.strategy;

import android.os.Bundle;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderSetViewStrategyTest extends AppTestSupport {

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
        screen.strategy.userSetOrder(order, 0);
        host.step();

        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        host.type(R.id.hk_edtPin, PIN);
        host.click(R.id.hk_btnOk);
        host.runUntil(() -> screen.result != null);
        JSONObject held;
        synchronized (server) {
            held = server.state().getJSONArray("orders").getJSONObject(2);
        }
        assertEquals(screen.result.getResult().getId(), held.getString("id"));
        assertEquals("user-anna 7.5 4242", held.getString("user") + " " + held.getDouble("amount") + " "
                + held.getString("account_number"));
    }
}
