/*
 * Runs a vending purchase as a four-step progress screen. After a 3 s delay, a background thread
 * hands off to the UI thread, which either pays the shop's pre-authorization amount at once or
 * asks the user for an amount in an input dialog. Payment callbacks then drive setStep: PIN entry
 * moves to step 2, a pending response to step 3 with a new query every 5 s, an accepted one to
 * step 4, and any failure to the error step. The payment strategy is kept as a life-cycle observer
 * under one tag, and onDestroy aborts it and interrupts the delay thread.
 */
package com.dornelix.mepay.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.Shop;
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

public class VendingShopFragment extends CircularPaymentProgressFragment implements PaymentViewStrategy.PaymentCompletionCallback, PaymentViewStrategy.PaymentStateCallback {
    private static final String LCO_TAG_PAYMENT = "VendingShopFragment.LCO_TAG_PAYMENT";
    private static final String DLG_TAG_AMOUNT = "VendingShopFragment.DLG_TAG_AMOUNT";

    /**
     * Wait before the first payment attempt, in milliseconds, spent asleep on the runner thread
     * rather than the UI thread.
     */
    private static final long INITIAL_DELAY = 3000;
    /**
     * Interval in milliseconds passed to query while a payment stays pending, so each pending
     * response polls the payment again 5 s later.
     */
    private static final long DELAY = 5000;

    /**
     * Step numbers double as progress fractions, because setStep shows step * 100 / STEPS_COUNT
     * percent: step 3 gives 75 and STEP_COMPLETE gives 100.
     */
    private static final int STEP_PREPARE_VENDING = 1;
    private static final int STEP_INIT_PAYMENT = 2;
    private static final int STEP_SELECT_PRODUCT = 3;
    private static final int STEP_COMPLETE = 4;
    private static final int STEPS_COUNT = 4;

    private Thread mDelayedRunner;
    private PaymentViewStrategy mPaymentStrategy;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.fragment_vending_process;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses a strategy already registered under the payment tag. A new delayed start is
        // launched only when the lookup returns null, so a recreated view does not start a second
        // payment.
        mPaymentStrategy = (PaymentViewStrategy) getLifeCycleObserver(LCO_TAG_PAYMENT);
        if(mPaymentStrategy == null){
            mDelayedRunner = new DelayedRunner();
            mDelayedRunner.start();
        }
    }

    /**
     * Sleeps off the initial delay away from the UI thread, then builds the payment strategy on
     * the UI thread. An interrupt during or after the sleep, as sent by onDestroy, ends the thread
     * without starting a payment.
     */
    private class DelayedRunner extends Thread {
        @Override
        public void run() {
            try { sleep(INITIAL_DELAY); } catch (InterruptedException e) { e.printStackTrace(); return; }

            final Activity activity = getActivity();
            // isInterrupted here reads the runner thread's own flag. A null activity means the
            // fragment is no longer attached, so there is no runOnUiThread to call.
            if(isInterrupted() || activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left since the check above.
                    if (!isAdded()) {
                        return;
                    }
                    mPaymentStrategy = new PaymentViewStrategy(LCO_TAG_PAYMENT);
                    mPaymentStrategy.setRemoveOnCompletion(true);
                    addLifeCycleObserver(mPaymentStrategy);

                    Shop shop = FragmentUtils.getShop(VendingShopFragment.this);

                    // A positive pre-authorization amount is paid directly. Zero or less falls
                    // back to asking the user, and the typed amount is paid in onClickDialog.
                    if(shop.getPreAuthorizationAmount() > 0){

                        mPaymentStrategy.pay(shop, null, null, shop.getPreAuthorizationAmount(), null, 0);
                    }else{
                        Bundle params = new Bundle();
                        params.putInt(InputDialogFragment.ARG_TITLE, R.string.vending_process_dlg_amount_title);
                        params.putInt(InputDialogFragment.ARG_MESSAGE, R.string.vending_process_dlg_amount_message);
                        params.putInt(InputDialogFragment.ARG_INPUT_TYPE, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        params.putBoolean(InputDialogFragment.ARG_SHOW_KEYBOARD, true);

                        InputDialogFragment dlgInput = new InputDialogFragment();
                        dlgInput.setArguments(params);
                        dlgInput.show(getChildFragmentManager(), DLG_TAG_AMOUNT, true);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Aborting stops any payment in flight. Interrupting the runner wakes it from its sleep so
        // that it returns instead of creating a strategy for a destroyed fragment.
        if(mPaymentStrategy != null){
            mPaymentStrategy.abort();
        }
        if(mDelayedRunner != null){
            mDelayedRunner.interrupt();
        }
    }

    @Override
    public boolean onPaymentError(PaymentViewStrategy paymentStrategy, RpError error) {
        return onError(error);
    }

    @Override
    public boolean onError(RpError error) {
        // Always reports the error as handled, and does nothing else when the fragment is
        // detached. If the superclass does not handle it, the description is toasted, or a generic
        // text when the description is null or empty.
        if(isAdded()) {
            setStep(STEP_ERROR, true);
            if(!super.onError(error)) {
                if (!TextUtils.isEmpty(error.description)) {
                    Toast.makeText(getContext(), error.description, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_LONG).show();
                }
            }
        }
        return true;
    }

    @Override
    public void onPaymentWillStart(PaymentViewStrategy paymentStrategy) {
    }

    @Override
    public boolean onPaymentComplete(PaymentViewStrategy paymentStrategy, Response<UserPayment> response) {
        if (isAdded()) {
            // Accepted shows the paid amount, formatted and followed by the currency symbol.
            // Pending asks the strategy to query again after DELAY, so this callback repeats until
            // the status changes. Anything else goes through onError. Returns false only when the
            // fragment is not added.
            if (response.isStatusAccept()) {
                setStep(STEP_COMPLETE, true);

                UserPayment payment = response.getResult();
                showAmountText(getString(R.string.vending_process_purchase_message, FormatUtils.format(payment.getAmount()) + " " + Currency.getSymbol(payment.getCurrency())));

                return true;
            } else if(response.isStatusPending()){
                setStep(STEP_SELECT_PRODUCT, true);
                paymentStrategy.query(DELAY);
                return true;
            }else {
                return onError(response.getAnyError());
            }
        }
        return false;
    }

    @Override
    public boolean onClickDialog(BaseDialogFragment dialog, int option) {
        if(DLG_TAG_AMOUNT.equals(dialog.getTag())) {
            if (option == Dialog.BUTTON_POSITIVE) {
                String str = ((InputDialogFragment) dialog).getText();
                // Text that fails to parse leaves amount at 0, so both "abc" and "0" end in the
                // invalid-amount message and the error step.
                double amount = 0;
                try {
                    amount = Double.parseDouble(str);
                }catch (NumberFormatException ignored){
                }
                if(amount == 0) {
                    showMessage(BaseActivity.DLG_TAG_FINISH, 0, R.string.text_validator_invalid_amount);
                    setStep(STEP_ERROR, true);
                }else{
                    // The strategy was created in the same UI runnable that showed this dialog,
                    // just before showing it, so it is set when the answer arrives.
                    mPaymentStrategy.pay(FragmentUtils.getShop(this), null, null, amount, null, 0);
                }
            } else {
                // Any button other than positive cancels the purchase into the error step.
                setStep(STEP_ERROR, true);
            }
            return true;
        }
        return super.onClickDialog(dialog, option);
    }

    @Override
    protected void setStep(int step, boolean animated) {
        super.setStep(step, animated);
        // The error step skips the progress update and step messages and shows the error view
        // instead.
        if(step == STEP_ERROR){
            showError(animated);
            return;
        }
        setProgress((step * 100)/(float)STEPS_COUNT, animated);
        switch (step){
            case STEP_PREPARE_VENDING:
                showMessageText(R.string.vending_process_message_prepare);
                break;

            case STEP_INIT_PAYMENT:
                showMessageText(R.string.vending_process_message_start);
                break;

            case STEP_SELECT_PRODUCT:
                showMessageText(R.string.vending_process_message_coose_product);
                break;

            case STEP_COMPLETE:
                showThanks();
                break;
        }
    }

    @Override
    public void onPaymentStateChanged(PaymentViewStrategy paymentStrategy, PaymentViewStrategy.State state) {
        switch (state){
            // PIN entry is the only state that moves the screen, to step 2 (50 percent); every
            // other state is ignored.
            case PIN_ENTERED:
                setStep(STEP_INIT_PAYMENT, true);
                break;

            default:
                break;
        }
    }
}
