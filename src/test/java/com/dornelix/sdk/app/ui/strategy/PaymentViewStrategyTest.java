/*
 * Checks that PaymentViewStrategy ignores a PIN result delivered while no payment is running. The
 * bare fragment registers the strategy as a lifecycle observer, records each state it reports in
 * states, and accepts every completion and error. The test gives the fragment a PIN result under
 * REQUEST_PIN with no payment started, runs pending work, and expects no state change.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PaymentViewStrategyTest extends AppTestSupport {

    /** A screen that pays with the strategy. */
    public static class PaymentFragment extends BaseFragment
            implements PaymentViewStrategy.PaymentCompletionCallback, PaymentViewStrategy.PaymentStateCallback {
        final PaymentViewStrategy strategy = new PaymentViewStrategy("PaymentFragment.LCO_TAG_PAYMENT");
        final List<PaymentViewStrategy.State> states = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addLifeCycleObserver(strategy);
        }

        public void onPaymentStateChanged(PaymentViewStrategy strategy, PaymentViewStrategy.State state) {
            // Reported states are appended in order, so an empty list means the strategy reported
            // none.
            states.add(state);
        }

        public void onPaymentWillStart(PaymentViewStrategy strategy) {
        }

        public boolean onPaymentComplete(PaymentViewStrategy strategy, Response<UserPayment> response) {
            return true;
        }

        public boolean onPaymentError(PaymentViewStrategy strategy, RpError error) {
            return true;
        }
    }

    @Test
    public void aPinThatComesWhenNoPaymentRunsIsDropped() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(SingleFragmentActivity.newIntent(app, new FragmentComponents(PaymentFragment.class, null)));
        PaymentFragment screen = host.fragment(PaymentFragment.class);
        // The PIN goes in under the extra key PinFragment.EXTRA_PIN, as a RESULT_OK result for
        // REQUEST_PIN.
        screen.onActivityResult(PaymentViewStrategy.REQUEST_PIN, Activity.RESULT_OK,
                new Intent().putExtra("PinFragment.EXTRA_PIN", PIN));
        // Runs any work the result posted before the state list is checked.
        host.step();
        assertEquals(new ArrayList<PaymentViewStrategy.State>(), screen.states);
    }
}
