/*
 * Pays for a prepared list of products and shows progress on the shared circular screen. On first
 * creation a background thread waits three seconds. Then, on the UI thread, it registers a payment
 * strategy as a lifecycle observer and starts payment for the shop and products taken from the
 * arguments. The strategy reports back through the state, completion and error callbacks here,
 * which move the bar through three steps to the thanks view or the red error state. onDestroy
 * aborts the strategy and interrupts the waiting thread.
 */
package com.dornelix.mepay.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.ui.strategy.PaymentViewStrategy;
import com.dornelix.sdk.app.utils.FormatUtils;
import com.dornelix.sdk.app.utils.FragmentUtils;

import java.util.ArrayList;

public class ProductPaymentFragment extends CircularPaymentProgressFragment implements PaymentViewStrategy.PaymentCompletionCallback, PaymentViewStrategy.PaymentStateCallback {

    private static final String LCO_TAG_PAYMENT = "ProductPaymentFragment.LCO_TAG_PAYMENT";

    /**
     * Holds an ArrayList of BookedProduct; the payment call casts it back to that type.
     */
    public static final String ARG_PRODUCTS = "ProductPaymentFragment.ARG_PRODUCTS";

    private PaymentViewStrategy mPaymentStrategy;

    /**
     * Divisor in setStep: steps 1, 2 and 3 give 33.3, 66.7 and 100 percent.
     */
    private static final int STEPS_COUNT = 3;
    /**
     * Equals STEP_STARTING, so the starting step set by the base class shows the preparing
     * message.
     */
    private static final int STEP_PREPARE_VENDING = 1;
    private static final int STEP_INIT_PAYMENT = 2;
    private static final int STEP_COMPLETE = 3;

    /**
     * Milliseconds the runner waits before starting the payment.
     */
    private static final long INITIAL_DELAY = 3000l;
    private static final long DELAY = 5000l;

    /**
     * Set only when a runner is started; onDestroy interrupts it if present.
     */
    private Thread mDelayedRunner;


    @Override
    protected int getDefaultLayoutId() {
        return R.layout.fragment_vending_process;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPaymentStrategy = (PaymentViewStrategy) getLifeCycleObserver(LCO_TAG_PAYMENT);
        // A registered strategy means the payment started before recreation, so no new runner is
        // started.
        if (mPaymentStrategy == null) {
            mDelayedRunner = new DelayedRunner();
            mDelayedRunner.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPaymentStrategy != null) {
            mPaymentStrategy.abort();
        }
        if (mDelayedRunner != null) {
            mDelayedRunner.interrupt();
        }
    }

    @Override
    public boolean onPaymentError(PaymentViewStrategy strategy, RpError error) {
        return onError(error);
    }

    @Override
    public boolean onError(RpError error) {
        // Error step first, so the red bar shows either way. The toast appears only when the
        // parent class leaves the error unhandled, and the method always returns true.
        setStep(STEP_ERROR, true);
        if (!super.onError(error)) {
            if (!TextUtils.isEmpty(error.description)) {
                Toast.makeText(getContext(), error.description, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }


    @Override
    public void onPaymentWillStart(PaymentViewStrategy strategy) {

    }

    @Override
    public boolean onPaymentComplete(PaymentViewStrategy strategy, Response<UserPayment> response) {
        // Callbacks arriving after the fragment has left its activity return false without
        // touching the views.
        if (!isAdded()) {
            return false;
        }

        if (response.isStatusAccept()) {
            setStep(STEP_COMPLETE, true);
            final UserPayment purchase = response.getResult();
            showAmountText(getString(R.string.vending_process_purchase_message, FormatUtils.format(purchase.getAmount()) + " " + Currency.getSymbol(purchase.getCurrency())));
        } else {
            // A rejected payment aborts the strategy and is routed through onError with the
            // response's error.
            strategy.abort();
            return onError(response.getAnyError());
        }
        return true;
    }


    @Override
    protected void setStep(int step, boolean animated) {
        super.setStep(step, animated);
        if (step == STEP_ERROR) {
            showError(animated);
            return;
        }

        // Unlike the direct payment screen, the step is not reduced by one, so the bar already
        // shows 33.3 percent at the first step.
        setProgress(100f * step / STEPS_COUNT, animated);
        switch (step) {
            case STEP_PREPARE_VENDING:
                showMessageText(R.string.vending_process_message_prepare);
                break;
            case STEP_INIT_PAYMENT:
                showMessageText(R.string.vending_process_message_start);
                break;
            case STEP_COMPLETE:
                showThanks();
                break;
        }
    }

    @Override
    public void onPaymentStateChanged(PaymentViewStrategy strategy, PaymentViewStrategy.State state) {
        switch (state) {
            case PIN_ENTERED:
                setStep(STEP_INIT_PAYMENT, true);
                break;
        }
    }

    private class DelayedRunner extends Thread {
        @Override
        public void run() {
            try {
                // An interrupt during the wait ends the thread without paying.
                Thread.sleep(INITIAL_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            final Activity activity = getActivity();
            // Checks the interrupt flag again to catch an interrupt that arrives after the sleep,
            // and needs an activity to post to.
            if (!isInterrupted() && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left since the check above.
                        if (!isAdded()) {
                            return;
                        }
                        // The strategy is created and registered only after the wait. A screen
                        // recreated later finds it by tag in onViewCreated and skips starting a
                        // second runner.
                        mPaymentStrategy = new PaymentViewStrategy(LCO_TAG_PAYMENT);
                        addLifeCycleObserver(mPaymentStrategy);
                        mPaymentStrategy.pay(FragmentUtils.getShop(ProductPaymentFragment.this), null, null, (ArrayList<BookedProduct>) getArguments().getSerializable(ARG_PRODUCTS), 0);
                    }
                });
            }
        }
    }
}
