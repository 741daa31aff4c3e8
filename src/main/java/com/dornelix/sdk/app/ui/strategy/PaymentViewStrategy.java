/*
 * Runs one payment from a lifecycle observer attached to a view controller. pay() stores the
 * parameters, and runPaymentIfOk checks the connection and then the account. It asks for login
 * through a message dialog and an activity result, or for an account through a child
 * UserAccountSelectionViewStrategy, and once both checks pass it builds a process model from the
 * parameters and starts it. The model reports through an inner wrapper that clears the stored
 * parameters and model when the payment ends, then forwards to onComplete or onError, which notify
 * a completion callback taken from the parent observer or else the controller. Every step is
 * reported as a State to a controller implementing PaymentStateCallback, and
 * saveState/restoreState carry the parameters, model and removal flag across recreation.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.model.process.user.AmountPaymentProcessModel;
import com.dornelix.sdk.api.model.process.user.BasePaymentProcessModel;
import com.dornelix.sdk.api.model.process.user.ProductPaymentProcessModel;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.RequestCallbackWrapper;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;

import java.util.ArrayList;

/**
 * Besides observing the controller, this object is the model's result callback, its PIN handler
 * and the delegate of the account selection child it creates.
 */
public class PaymentViewStrategy extends BaseViewLifeCycleObserver implements RequestCallback<UserPayment>, BasePaymentProcessModel.RequestPinHandler,
        UserAccountSelectionViewStrategy.Delegate {
    private static final String LCO_TAG_ACCOUNT_SELECTION = "PaymentViewStrategy.LCO_TAG_ACCOUNT_SELECTION";
    private static final String DLG_TAG_NEED_LOGIN = "PaymentViewStrategy.DLG_TAG_NEED_LOGIN";
    private static final String SAVED_PAY_PARAMS = "PaymentViewStrategy.SAVED_PAY_PARAMS";
    private static final String SAVED_PAY_PROCESS_MODEL = "PaymentViewStrategy.SAVED_PAY_PROCESS_MODEL";
    private static final String SAVED_REMOVE_ON_COMPLETION = "PaymentViewStrategy.SAVED_REMOVE_ON_COMPLETION";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: PIN results
     * go back into the process model, and login results rerun the checks.
     */
    protected static final int REQUEST_PIN = 3;
    protected static final int REQUEST_LOGIN = 4;
    /**
     * Parameters of the payment waiting to start; set by pay(), given an account by
     * onAccountSelect, and set to null once handed to the model or when the payment ends.
     */
    private BasePaymentProcessModel.BasePayParams mPayParams;
    /**
     * Model running the current payment; null until the checks pass, and null again after an error
     * or a non-pending result.
     */
    private BasePaymentProcessModel mPaymentProcessModel;
    // True if this observer should remove itself from its controller after completion or error.
    private boolean isRemoveOnCompletion = false;

    public PaymentViewStrategy() {
        this(null);
    }

    public PaymentViewStrategy(String tag) {
        super(tag);
    }

    /**
     * Throws IllegalArgumentException unless the controller implements PaymentCompletionCallback;
     * a null controller is passed on without the check.
     */
    @Override
    public void onAttachToController(@NonNull ViewController controller) {
        if (controller != null) {
            if (!(controller instanceof PaymentCompletionCallback)) {
                throw new IllegalArgumentException("Parent fragment must implement PaymentCompletionCallback");
            }
        }
        super.onAttachToController(controller);
    }


    /**
     * Absent values leave their keys out of the bundle, which restoreState relies on through
     * containsKey; the model is stored as its own saved bundle, the parameters as a Serializable.
     */
    @Override
    public void saveState(@NonNull ViewController controller, @NonNull Bundle outState) {
        super.saveState(controller, outState);
        if (mPayParams != null) {
            outState.putSerializable(SAVED_PAY_PARAMS, mPayParams);
        }
        if (mPaymentProcessModel != null) {
            outState.putBundle(SAVED_PAY_PROCESS_MODEL, mPaymentProcessModel.saveInstanceState());
        }
        outState.putBoolean(SAVED_REMOVE_ON_COMPLETION, isRemoveOnCompletion);
    }

    @Override
    public void restoreState(@NonNull ViewController controller, @NonNull Bundle savedInstanceState) {
        super.restoreState(controller, savedInstanceState);
        if (savedInstanceState.containsKey(SAVED_PAY_PARAMS)) {
            mPayParams = (BasePaymentProcessModel.BasePayParams) savedInstanceState.getSerializable(SAVED_PAY_PARAMS);
        }
        if (savedInstanceState.containsKey(SAVED_PAY_PROCESS_MODEL)) {
            // The restored model is given a new wrapper and PIN handler pointing at this instance,
            // so results of a payment in progress reach this observer after recreation.
            mPaymentProcessModel = (BasePaymentProcessModel) BaseProcessModel.restoreFromSavedState(controller.getContext(),
                    savedInstanceState.getBundle(SAVED_PAY_PROCESS_MODEL));
            if (mPaymentProcessModel != null) {
                mPaymentProcessModel.setCallback(new PaymentCallbackWrapper(this));
                mPaymentProcessModel.setRequestPinHandler(this);
            }
        }
        isRemoveOnCompletion = savedInstanceState.getBoolean(SAVED_REMOVE_ON_COMPLETION, false);
    }

    /**
     * PIN results are forwarded only while a model exists, with the reason defaulting to 0. A
     * login result reruns runPaymentIfOk only if the API now reports a connection, and every other
     * request code ends in onError with the same code used for a cancel.
     */
    @Override
    public void onActivityResult(@NonNull ViewController controller, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PIN) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPaymentProcessModel != null) {
                    notifyStateChanged(State.PIN_ENTERED);
                    mPaymentProcessModel.onPinEntered(controller.getContext(),
                            data.getStringExtra("PinFragment.EXTRA_PIN"),
                            data.getLongArrayExtra("PinFragment.EXTRA_DELAYS"),
                            data.getIntExtra("PinFragment.EXTRA_REASON", 0));
                }
            } else {
                if (mPaymentProcessModel != null) {
                    mPaymentProcessModel.onPinCanceled(controller.getContext(),
                            data.getIntExtra("PinFragment.EXTRA_REASON", 0));
                }
                // Pin canceled
            }
        } else if (requestCode == REQUEST_LOGIN) {
            if (HonkioApi.isConnected()) {
                notifyStateChanged(State.LOGIN_COMPLETED);
                runPaymentIfOk();
            } else {
                onError(new RpError(-995));
            }
        } else {
            onError(controller, new RpError(-995));
        }
    }


    /**
     * Only the login dialog is handled here: the positive button opens the login activity under
     * REQUEST_LOGIN, and any other button fails the payment; clicks on other dialogs go to the
     * base class.
     */
    @Override
    public boolean onClickDialog(@NonNull ViewController controller, @NonNull BaseDialogFragment dialog, int which) {
        boolean result;
        if (DLG_TAG_NEED_LOGIN.equals(dialog.getTag())) {
            result = true;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getController().startActivityForResult(AppController.getIntent(536870914), REQUEST_LOGIN);
            } else {
                onError(new RpError(-995));
            }
        } else {
            result = super.onClickDialog(controller, dialog, which);
        }

        return result;
    }

    @Override
    public boolean onError(@NonNull ViewController controller, @NonNull RpError error) {
        return onError(error);
    }

    /**
     * Reports ERROR, removes this observer from its controller if asked to, then returns the
     * completion callback's result, or false when no callback is found. The callback is looked up
     * before the removal.
     */
    @Override
    public boolean onError(@NonNull RpError error) {
        notifyStateChanged(State.ERROR);
        PaymentCompletionCallback callback = getCompletionCallback();
        if (isRemoveOnCompletion) {
            final ViewController controller = getController();
            if (controller != null) {
                controller.removeLifeCycleObserver(PaymentViewStrategy.this);
            }
        }
        if (callback != null) {
            return callback.onPaymentError(PaymentViewStrategy.this, error);
        }
        return false;
    }

    /**
     * A "pending" status keeps this observer attached, while the wrapper leaves the model set so
     * it can still be queried. Pending and accepted responses go to onPaymentComplete; any other
     * status goes to onError with the response's error, so ERROR is reported after COMPLETED.
     */
    @Override
    public boolean onComplete(@NonNull Response<UserPayment> response) {
        notifyStateChanged(State.COMPLETED);
        PaymentCompletionCallback callback = getCompletionCallback();
        if (isRemoveOnCompletion) {
            if (!"pending".equals(response.getStatus())) {
                final ViewController controller = getController();
                if (controller != null) {
                    controller.removeLifeCycleObserver(PaymentViewStrategy.this);
                }
            }
        }
        if (response.isStatusPending() || response.isStatusAccept()) {
            if (callback != null) {
                return callback.onPaymentComplete(PaymentViewStrategy.this, response);
            }
            return false;
        } else {
            return onError(response.getAnyError());
        }
    }

    /**
     * Called by the process model. The mode goes into the PIN activity intent, and the answer
     * comes back through onActivityResult under REQUEST_PIN.
     */
    @Override
    public void onRequestPin(Context context, int mode) {
        notifyStateChanged(State.PIN_ASKED);
        getController().startActivityForResult(AppController.getIntent(
                536870915, mode), REQUEST_PIN);
    }


    /**
     * Stores the chosen account in the waiting parameters and reruns the checks, which start the
     * payment if the API is still connected and the account is now valid.
     */
    @Override
    public void onAccountSelect(UserAccountSelectionViewStrategy strategy, UserAccount account) {
        notifyStateChanged(State.PAYMENT_ACCOUNT_SELECTED);
        mPayParams.setAccount(account);
        runPaymentIfOk();
    }

    /**
     * Cancelling account selection ends the payment through onError with the same code used for a
     * declined login.
     */
    @Override
    public void onAccountSelectionCancel(UserAccountSelectionViewStrategy strategy) {
        onError(new RpError(-995));
    }

    public void setRemoveOnCompletion(boolean removeOnCompletion) {
        this.isRemoveOnCompletion = removeOnCompletion;
    }

    /**
     * query, stopQuery and abort act only on a running model and do nothing when there is none.
     */
    public void query() {
        if (mPaymentProcessModel != null) {
            mPaymentProcessModel.query();
        }
    }

    public void query(long loopTimeLimit) {
        if (mPaymentProcessModel != null) {
            mPaymentProcessModel.query(loopTimeLimit);
        }
    }

    public void stopQuery() {
        if (mPaymentProcessModel != null) {
            mPaymentProcessModel.stopQuery();
        }
    }

    /**
     * ABORTED is reported even when no model is running.
     */
    public void abort() {
        notifyStateChanged(State.ABORTED);
        if (mPaymentProcessModel != null) {
            mPaymentProcessModel.abort();
        }
    }

    public void pay(Shop shop, String paymentId, UserAccount account, ArrayList<BookedProduct> productsForPayment, int actions) {
        pay(new ProductPaymentProcessModel.ProductPayParams(shop, paymentId, account, productsForPayment, actions));
    }

    public void pay(Shop shop, String paymentId, UserAccount account, double amount, String currency, int actions) {
        pay(new AmountPaymentProcessModel.AmountPayParams(shop, paymentId, account, amount, currency, actions));
    }

    /**
     * Drops any previous model first, so a new call replaces an earlier payment held by this
     * observer. The checks may start the payment at once or wait for login or account selection.
     */
    protected void pay(BasePaymentProcessModel.BasePayParams params) {
        mPayParams = params;
        mPaymentProcessModel = null;
        notifyStateChanged(State.STARTED);
        runPaymentIfOk();
    }

    private void onPaymentWillStart() {
        notifyStateChanged(State.WEB_REQUEST_WILL_START);
        PaymentCompletionCallback callback = getCompletionCallback();
        if (callback != null) {
            callback.onPaymentWillStart(PaymentViewStrategy.this);
        }
    }

    /**
     * State reports go only to a controller implementing PaymentStateCallback; otherwise nothing
     * is sent.
     */
    private void notifyStateChanged(State state) {
        if (getController() instanceof PaymentStateCallback) {
            ((PaymentStateCallback) getController()).onPaymentStateChanged(PaymentViewStrategy.this, state);
        }
    }

    /**
     * The connection is checked before the account, and each missing step prompts the user, whose
     * answer calls back into this method. The wrapper and PIN handler are set before pay() so the
     * model reports to this observer, and the parameters are set to null because they have been
     * handed to pay().
     */
    private void runPaymentIfOk() {
        if (!HonkioApi.isConnected()) {
            onLoginRequired();
        } else if (!mPayParams.isAccountValid()) {
            onAccountRequired();
        } else {
            onPaymentWillStart();
            mPaymentProcessModel = mPayParams.instantiateProcessModel();
            mPaymentProcessModel.setCallback(new PaymentCallbackWrapper(PaymentViewStrategy.this));
            mPaymentProcessModel.setRequestPinHandler(this);
            mPaymentProcessModel.pay(getContext(), mPayParams);
            mPayParams = null;
        }
    }


    /**
     * The OK/Cancel answer arrives in onClickDialog under DLG_TAG_NEED_LOGIN.
     */
    private void onLoginRequired() {
        notifyStateChanged(State.LOGIN_ASKED);
        showMessage(DLG_TAG_NEED_LOGIN, R.string.dlg_login_needed_title,
                R.string.dlg_login_needed_message, MessageDialog.BUTTONS_OK_CANCEL);
    }

    private void onAccountRequired() {
        notifyStateChanged(State.PAYMENT_ACCOUNT_ASKED);
        // Reuses a selection observer already registered under the fixed tag, so a controller
        // holds at most one. The disallowed types of this payment are copied into it.
        UserAccountSelectionViewStrategy accountSelection = (UserAccountSelectionViewStrategy) getController()
                .getLifeCycleObserver(LCO_TAG_ACCOUNT_SELECTION);
        if (accountSelection == null) {
            accountSelection = new UserAccountSelectionViewStrategy(LCO_TAG_ACCOUNT_SELECTION);
            // The child's parent tag is this observer's tag, so the child finds this observer as
            // its Delegate.
            accountSelection.setParentLifeCycleObserverTag(getTag());
            getController().addLifeCycleObserver(accountSelection);
        }
        accountSelection.setDisallowedAccounts(mPayParams.getDisallowedAccounts());
        // The shop, amount and currency decide which accounts the child offers.
        accountSelection.selectAccount(mPayParams.getShop(), mPayParams.getAmount(), mPayParams.getCurrency());
    }

    /**
     * A parent observer implementing the interface is preferred over the controller; returns null
     * when neither implements it.
     */
    private PaymentCompletionCallback getCompletionCallback() {
        ViewLifeCycleObserver parent = getParentLifeCycleObserver();
        PaymentCompletionCallback callback = null;
        if (parent instanceof PaymentCompletionCallback) {
            callback = (PaymentCompletionCallback) parent;
        } else {
            ViewController controller = getController();
            if (controller instanceof PaymentCompletionCallback) {
                callback = (PaymentCompletionCallback) controller;
            }
        }
        return callback;
    }

    /**
     * Clears payment state before forwarding results to this observer. Pending responses keep the
     * model and parameters, rejected ones take the error path, and all other results clear both
     * before completing.
     */
    private class PaymentCallbackWrapper extends RequestCallbackWrapper<UserPayment> {

        PaymentCallbackWrapper(RequestCallback<UserPayment> originCallback) {
            super(originCallback);
        }

        @Override
        public boolean onError(@NonNull RpError error) {
            mPaymentProcessModel = null;
            mPayParams = null;
            return super.onError(error);
        }

        @Override
        public boolean onComplete(@NonNull Response<UserPayment> response) {
            if (response.isStatusPending()) {
                return super.onComplete(response);
            } else if (response.isStatusReject()) {
                // Calls the wrapper's own onError, which clears the state and forwards the
                // response's error to the observer.
                return onError(response.getAnyError());
            } else {
                mPaymentProcessModel = null;
                mPayParams = null;
                return super.onComplete(response);
            }
        }
    }

    /**
     * A full run typically reports STARTED, optionally LOGIN_ASKED/LOGIN_COMPLETED and
     * PAYMENT_ACCOUNT_ASKED/PAYMENT_ACCOUNT_SELECTED, then WEB_REQUEST_WILL_START, optionally
     * PIN_ASKED/PIN_ENTERED, and ends with COMPLETED, ABORTED or ERROR.
     */
    public enum State {
        STARTED, LOGIN_ASKED, LOGIN_COMPLETED, PAYMENT_ACCOUNT_ASKED,
        PAYMENT_ACCOUNT_SELECTED, WEB_REQUEST_WILL_START,
        PIN_ASKED, PIN_ENTERED, COMPLETED, ABORTED, ERROR

    }

    public interface PaymentStateCallback {
        void onPaymentStateChanged(PaymentViewStrategy strategy, State state);
    }

    /**
     * The booleans from onPaymentComplete and onPaymentError are returned unchanged from this
     * strategy's onComplete and onError.
     */
    public interface PaymentCompletionCallback {
        void onPaymentWillStart(PaymentViewStrategy strategy);

        boolean onPaymentComplete(PaymentViewStrategy strategy, Response<UserPayment> response);

        boolean onPaymentError(PaymentViewStrategy strategy, RpError error);
    }
}
