/*
 * Lets the user type a free amount and pay a shop directly, showing progress on the shared
 * circular screen. On first creation it registers a payment strategy as a lifecycle observer and
 * opens a numeric amount dialog. The positive button validates the amount and moves to the PIN
 * step. After a one-second pause on a background thread, it starts the payment on the UI thread.
 * The strategy reports back through the completion, state and error callbacks here, which move the
 * steps on until the thanks view or the red error state is shown.
 */
package com.dornelix.mepay.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.InputDialogFragment;
import com.dornelix.sdk.app.ui.strategy.PaymentViewStrategy;
import com.dornelix.sdk.app.utils.FormatUtils;
import com.dornelix.sdk.app.utils.FragmentUtils;

public class DirectPaymentShopFragment extends CircularPaymentProgressFragment implements PaymentViewStrategy.PaymentCompletionCallback, PaymentViewStrategy.PaymentStateCallback {

    private static final String LCO_TAG_PAYMENT = "VendingShopFragment.LCO_TAG_PAYMENT";

    private PaymentViewStrategy mPaymentStrategy;

    private static final String DLG_TAG_AMOUNT = "VendingShopFragment.DLG_TAG_AMOUNT";

    /**
     * Divisor in setStep. With steps 1 to 4 and (step - 1) / 3, the bar reads 0, 33.3, 66.7 and
     * 100 percent.
     */
    private static final int STEPS_COUNT = 3;
    /**
     * Steps are chained from STEP_STARTING, giving 2, 3 and 4.
     */
    private static final int STEP_ASKING_PIN = STEP_STARTING + 1;
    private static final int STEP_INIT_PAYMENT = STEP_ASKING_PIN + 1;
    private static final int STEP_COMPLETE = STEP_INIT_PAYMENT + 1;


    @Override
    protected int getDefaultLayoutId() {
        return R.layout.fragment_vending_process;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A strategy already registered under this tag means the screen was recreated mid-flow, so
        // it is reused and the amount dialog is not opened again.
        mPaymentStrategy = (PaymentViewStrategy) getLifeCycleObserver(LCO_TAG_PAYMENT);
        if (mPaymentStrategy == null) {
            mPaymentStrategy = new PaymentViewStrategy(LCO_TAG_PAYMENT);
            addLifeCycleObserver(mPaymentStrategy);

            Bundle args = new Bundle();
            args.putInt(InputDialogFragment.ARG_TITLE, R.string.vending_process_dlg_amount_title);
            args.putInt(InputDialogFragment.ARG_MESSAGE, R.string.vending_process_dlg_amount_message);
            // Number keyboard that also accepts a decimal point.
            args.putInt(InputDialogFragment.ARG_INPUT_TYPE, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            args.putBoolean(InputDialogFragment.ARG_SHOW_KEYBOARD, true);
            InputDialogFragment dialog = new InputDialogFragment();
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), DLG_TAG_AMOUNT, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPaymentStrategy is assigned in every onViewCreated, so it is null here only if the view
        // was never created.
        if (mPaymentStrategy != null) {
            mPaymentStrategy.abort();
        }
    }

    @Override
    public boolean onPaymentError(PaymentViewStrategy strategy, RpError error) {
        return onError(error);
    }

    /**
     * Sets the error step first, so the red bar shows even when the parent class handles the
     * error. A toast with the error text, or a fixed fallback, appears only when the parent does
     * not handle it. The method always returns true.
     */
    @Override
    public boolean onError(RpError error) {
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
        // A callback that arrives after the fragment has left its activity is not handled, and
        // false is returned.
        if (!isAdded()) {
            return false;
        }

        if (response.isStatusAccept()) {
            setStep(STEP_COMPLETE, true);
            final UserPayment purchase = response.getResult();
            // The amount shown comes from the server result, formatted and followed by the
            // currency symbol.
            showAmountText(getString(R.string.vending_process_purchase_message, FormatUtils.format(purchase.getAmount()) + " " + Currency.getSymbol(purchase.getCurrency())));
        } else {
            // A rejected payment aborts the strategy and is then shown like any other error, using
            // the error carried by the response.
            strategy.abort();
            return onError(response.getAnyError());
        }
        return true;
    }

    @Override
    public boolean onClickDialog(BaseDialogFragment dlg, int which) {
        boolean result = true;
        // Only the amount dialog is handled here; clicks on other dialogs go to the parent class.
        if (DLG_TAG_AMOUNT.equals(dlg.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String amount = ((InputDialogFragment) dlg).getText();
                double amountValue = 0;
                try {
                    // Example: "12.5" parses to 12.5. Blank or non-numeric text throws and leaves
                    // 0, so it lands in the same invalid-amount branch as "0".
                    amountValue = Double.parseDouble(amount);
                } catch (NumberFormatException nfe) {
                    //ignore and check 0.0 below
                }
                if (0 == amountValue) {
                    // Shows the invalid-amount message in a dialog tagged DLG_TAG_FINISH and puts
                    // the screen into the error state.
                    showMessage(BaseActivity.DLG_TAG_FINISH, 0, R.string.text_validator_invalid_amount);
                    setStep(STEP_ERROR, true);
                } else {
                    setStep(STEP_ASKING_PIN, true);
                    // Copied to a final local so the anonymous Runnable can capture it.
                    final double finalAmount = amountValue;
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPaymentStrategy.pay(FragmentUtils.getShop(DirectPaymentShopFragment.this),
                                    null, null, finalAmount, null, 0);
                        }
                    });
                }
            } else {
                // Any button other than positive closes the screen.
                finish();
            }
        } else {
            result = super.onClickDialog(dlg, which);
        }
        return result;
    }

    @Override
    protected void setStep(int step, boolean animated) {
        super.setStep(step, animated);
        // The error step returns early, so the bar formula below is never applied to -1.
        if (step == STEP_ERROR) {
            showError(animated);
            return;
        }

        // Steps 1 and 2 share the preparing message, so the bar moves from 0 to 33.3 percent while
        // the text stays the same.
        setProgress(100f * (step - 1) / STEPS_COUNT, animated);
        switch (step) {
            case STEP_STARTING:
            case STEP_ASKING_PIN:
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
        // Only PIN_ENTERED is acted on, moving to the payment step; other states are ignored.
        switch (state) {
            case PIN_ENTERED:
                setStep(STEP_INIT_PAYMENT, true);
                break;
        }
    }

    /**
     * Sleeps one second on a plain thread, then posts the task to the UI thread. An interrupt only
     * prints a trace, and the task still runs. If the fragment no longer has an activity by then,
     * the task is dropped.
     */
    private void runDelayed(final Runnable runnable) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                }
            }
        }.start();
    }
}
