/*
 * Runs a user's order-set request through a process model and handles the UI steps it asks for
 * along the way. The nested model subclass forwards progress, account, login, PIN, completion and
 * error events to the owning strategy. The strategy shows dialogs, starts login or PIN activities,
 * or opens an account selection observer, then feeds each outcome back by resuming or failing the
 * model. Results go to a Delegate, looked up first in the parent observer and then in the
 * controller. The strategy must be attached before userSetOrder is called, and its flags and model
 * are saved to and restored from a Bundle when the view is recreated.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.model.process.PinReason;
import com.dornelix.sdk.api.model.process.user.OrderSetProcessModel;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;
import com.dornelix.sdk.app.utils.RequestCodes;

import java.util.HashSet;
import java.util.Set;

public class OrderSetViewStrategy extends BaseViewLifeCycleObserver
        implements RequestCallback<Order>, UserAccountSelectionViewStrategy.Delegate {

    /**
     * Model subclass with a back-reference to the strategy. Until setStrategy runs, which is the
     * state right after construction or restore, its event callbacks do nothing and return false,
     * though the request steps still go ahead.
     */
    public static class OrderSetProcessModelImpl extends OrderSetProcessModel {

        private OrderSetViewStrategy mStrategy;

        @Override
        protected void stepRequest() {
            // Progress is shown before each request step and dismissed again in onComplete or
            // onError below.
            if (mStrategy != null) mStrategy.showProgressDialog();
            super.stepRequest();
        }

        @Override
        protected void stepShopRequest() {
            if (mStrategy != null) mStrategy.showProgressDialog();
            super.stepShopRequest();
        }

        @Override
        public void onAccountRequired() {
            if (mStrategy != null) mStrategy.onAccountRequired();
        }

        @Override
        public void onLoginRequired() {
            if (mStrategy != null) mStrategy.onLoginRequired();
        }

        @Override
        public void onPinRequired() {
            if (mStrategy != null) mStrategy.onPinRequired();
        }

        @Override
        public boolean onComplete(Response<Order> response) {
            // Progress is dismissed first, then the strategy alone decides the result.
            boolean result = false;
            if (mStrategy != null) {
                mStrategy.dismissProgressDialog();
                result = mStrategy.onComplete(response);
            }
            // No calling super, final action
            return result;
        }

        @Override
        public boolean onError(RpError error) {
            boolean result = false;
            if (mStrategy != null) {
                mStrategy.dismissProgressDialog();
                mStrategy.onProcessCancel();
                // The model is aborted before super.onError runs. The strategy's onError is only
                // consulted when the model's own handling returns false.
                result = super.onError(error) || mStrategy.onError(error);
            }
            return result;
        }

        private void setStrategy(OrderSetViewStrategy strategy) {
            mStrategy = strategy;
        }
    }

    public interface Delegate {

        void onStart(OrderSetViewStrategy strategy);

        boolean onComplete(OrderSetViewStrategy strategy, Response<Order> response);

        boolean onError(OrderSetViewStrategy strategy, RpError error);

    }

    /**
     * Request code for the login activity started from the login dialog, matched in
     * onActivityResult to resume the model.
     */
    protected static final int REQUEST_LOGIN = 0x00000004;
    private static final String LCO_TAG_ACCOUNT_SELECTION = "OrderSetViewStrategy.LCO_TAG_ACCOUNT_SELECTION";

    private static final String DLG_TAG_NEED_LOGIN = "OrderSetViewStrategy.DLG_TAG_NEED_LOGIN";

    private static final String SAVED_ASK_PIN = "OrderSetViewStrategy.SAVED_ASK_PIN";
    private static final String SAVED_ACCOUNT_REQUIRED = "OrderSetViewStrategy.SAVED_ACCOUNT_REQUIRED";
    private static final String SAVED_REMOVE_ON_COMPLETION = "OrderSetViewStrategy.SAVED_REMOVE_ON_COMPLETION";
    private static final String SAVED_PROCESS_MODEL = "OrderSetViewStrategy.SAVED_PROCESS_MODEL";

    /**
     * These defaults are repeated as fallbacks in restoreState and copied into every new model by
     * userSetOrder.
     */
    private boolean isPinRequired = true;
    private boolean isAccountRequired = true;
    private boolean isRemoveOnCompletion = false;

    private OrderSetProcessModelImpl mProcessModel;

    public OrderSetViewStrategy() {
        this(OrderSetViewStrategy.class.getName());
    }

    public OrderSetViewStrategy(String tag) {
        super(tag);
        // The null check runs only after the tag has already been passed to super.
        if (tag == null) {
            throw new IllegalArgumentException("Tag must be not null");
        }
    }

    public void userSetOrder(Order order, int flags) {
        userSetOrder(null, order, flags);
    }

    public void userSetOrder(Identity shopIdentity, Order order, int flags) {

        if (!isAttached()) {
            throwAttachFirst();
        }

        // The delegate's onStart is notified before any model is created or aborted.
        onProcessStart();

        // A previous model that has moved past CREATED is aborted before it is replaced with a
        // fresh one.
        if (mProcessModel != null && mProcessModel.getStatus() != BaseProcessModel.Status.CREATED) {
            mProcessModel.abort();
        }

        // newProcessModel is an overridable hook. The strategy link and flags are set before
        // userSetOrder, so the very first callbacks reach this strategy with the current settings.
        mProcessModel = newProcessModel();
        mProcessModel.setStrategy(this);
        mProcessModel.setPinRequired(isPinRequired);
        mProcessModel.setAccountRequired(isAccountRequired);

        mProcessModel.userSetOrder(shopIdentity, order, flags);

    }

    @Override
    public void restoreState(ViewController controller, Bundle bundle) {
        super.restoreState(controller, bundle);

        // Missing keys fall back to the same values as the field initializers.
        isPinRequired = bundle.getBoolean(SAVED_ASK_PIN, true);
        isAccountRequired = bundle.getBoolean(SAVED_ACCOUNT_REQUIRED, true);
        isRemoveOnCompletion = bundle.getBoolean(SAVED_REMOVE_ON_COMPLETION, false);

        // A saved model is restored only when no live model exists. The cast requires the saved
        // model to be an OrderSetProcessModelImpl, and the restored model is relinked to this
        // strategy.
        if (bundle.containsKey(SAVED_PROCESS_MODEL) && mProcessModel == null) {
            mProcessModel = (OrderSetProcessModelImpl) BaseProcessModel.restoreFromSavedState(controller.getContext(),
                    bundle.getBundle(SAVED_PROCESS_MODEL));
            if (mProcessModel != null) {
                mProcessModel.setStrategy(this);
            }
        }

    }

    @Override
    public void saveState(ViewController controller, Bundle bundle) {
        super.saveState(controller, bundle);
        bundle.putBoolean(SAVED_ASK_PIN, isPinRequired);
        bundle.putBoolean(SAVED_ACCOUNT_REQUIRED, isAccountRequired);
        bundle.putBoolean(SAVED_REMOVE_ON_COMPLETION, isRemoveOnCompletion);
        // With no model, no key is written, so restoreState leaves mProcessModel null.
        if (mProcessModel != null) {
            bundle.putBundle(SAVED_PROCESS_MODEL, mProcessModel.saveInstanceState());
        }
    }

    @Override
    public void onActivityResult(ViewController controller, int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.ORDER_SET_FE_PIN_REQUEST) {
            // The PIN screen result passes the entered PIN from its extra. Any other result code
            // fails the model with error -995.
            if (resultCode == Activity.RESULT_OK) {
                mProcessModel.onPinEntered(data.getStringExtra("PinFragment.EXTRA_PIN"));
            } else {
                mProcessModel.onError(new RpError(-995));
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // If login success
            if (HonkioApi.isConnected()) {
                // Success is judged by HonkioApi.isConnected rather than the result code. Resume
                // continues from where the login requirement interrupted the model.
                mProcessModel.resume();
            } else {
                mProcessModel.onError(new RpError(-995));
            }
        } else {
            super.onActivityResult(controller, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onClickDialog(
            ViewController controller, BaseDialogFragment dialogFragment, int which) {
        boolean handled;
        // The positive button starts the login activity, whose result comes back to
        // onActivityResult under REQUEST_LOGIN. Any other button fails the model.
        if (DLG_TAG_NEED_LOGIN.equals(dialogFragment.getTag())) {
            if (which == Dialog.BUTTON_POSITIVE) {
                // Starting login activity
                getController().startActivityForResult(AppController.getIntent(
                        536870914), REQUEST_LOGIN);
            } else {
                mProcessModel.onError(new RpError(-995));
            }
            handled = true;

        } else {
            handled = super.onClickDialog(controller, dialogFragment, which);
        }
        return handled;
    }

    @Override
    public boolean onComplete(Response<Order> response) {
        // Reached from the model subclass after progress is dismissed. The observer is removed
        // before the delegate runs, so the delegate already sees it detached.
        boolean result = false;
        Delegate delegate = getDelegate();
        if (this.isRemoveOnCompletion) {
            ViewController controller = getController();
            if (controller != null) {
                controller.removeLifeCycleObserver(this);
            }
        }
        if (delegate != null) {
            result = delegate.onComplete(this, response);
        }
        return result;
    }

    @Override
    public boolean onError(RpError error) {
        boolean result = false;
        Delegate delegate = getDelegate();
        if (this.isRemoveOnCompletion) {
            ViewController controller = getController();
            if (controller != null) {
                controller.removeLifeCycleObserver(this);
            }
        }
        if (delegate != null) {
            result = delegate.onError(this, error);
        }
        // If there is no delegate or it returns false, this falls back to the base class's
        // controller-based onError overload. It gives false when no controller is present.
        if (!result) {
            result = getController() != null && onError(getController(), error);
        }
        return result;
    }

    @Override
    public void onAccountSelect(UserAccountSelectionViewStrategy strategy, UserAccount account) {
        // The chosen account is stored before resume, so the model continues with it.
        mProcessModel.onAccountSelected(account);
        mProcessModel.resume();
    }

    @Override
    public void onAccountSelectionCancel(UserAccountSelectionViewStrategy strategy) {
        // Cancelling the selection fails the model with the same error used for the cancelled
        // login and PIN paths.
        mProcessModel.onError(new RpError(-995));
    }

	/*
     * Customization before requesting data
	 */

    public OrderSetViewStrategy setPinRequired(boolean require) {
        // The value is also pushed into a running model so it takes effect mid-process, and this
        // is returned for chaining.
        this.isPinRequired = require;
        if (mProcessModel != null) {
            mProcessModel.setPinRequired(require);
        }
        return this;
    }

    public OrderSetViewStrategy setAccountRequired(boolean require) {
        this.isAccountRequired = require;
        if (mProcessModel != null) {
            mProcessModel.setAccountRequired(require);
        }
        return this;
    }

    public OrderSetViewStrategy setRemoveOnCompletion(boolean remove) {
        // Read by onComplete and onError to detach this observer from its controller.
        this.isRemoveOnCompletion = remove;
        return this;
    }

    public BaseProcessModel.Status getStatus() {
        // With no model yet, this reports CREATED, the same as a fresh model.
        return mProcessModel != null ? mProcessModel.getStatus() : BaseProcessModel.Status.CREATED;
    }

    public boolean isFinishedOrAborted() {
        // Returns false when no model exists.
        return mProcessModel != null &&
                (mProcessModel.getStatus() == BaseProcessModel.Status.FINISHED
                        || mProcessModel.getStatus() == BaseProcessModel.Status.ABORTED);
    }

    protected void onProcessCancel() {
        // Called by the model subclass's onError before super.onError.
        mProcessModel.abort();
    }


    /**
     * Subclasses can return their own model type. It has to be an OrderSetProcessModelImpl because
     * restoreState casts the restored model to it.
     */
    protected OrderSetProcessModelImpl newProcessModel() {
        return new OrderSetProcessModelImpl();
    }

    /**
     * An already registered selection observer is reused; its disallowed accounts are those of
     * this order. The shop is passed only when the shop identity is a Shop, otherwise null.
     */
    private void onAccountRequired() {
        // Get strategy
        UserAccountSelectionViewStrategy strategy = (UserAccountSelectionViewStrategy)
                getController().getLifeCycleObserver(LCO_TAG_ACCOUNT_SELECTION);
        // If strategy not registered then create it
        if (strategy == null) {
            // The new selection observer gets this strategy's tag as its parent tag before it is
            // registered with the controller.
            strategy = new UserAccountSelectionViewStrategy(LCO_TAG_ACCOUNT_SELECTION);
            strategy.setParentLifeCycleObserverTag(getTag());
            // Register lifecycle observer
            getController().addLifeCycleObserver(strategy);
        }
        // Union of every booked product's disallowed accounts, with duplicates collapsing. For
        // example, products with {A,B} and {B,C} give {A,B,C}. A null product list gives an empty
        // set.
        Set<String> disallowedAccounts = new HashSet<String>();
        if (mProcessModel.getOrder().getProducts() != null) {
            for (BookedProduct product : mProcessModel.getOrder().getProducts()) {
                disallowedAccounts.addAll(product.getProduct().getDisallowedAccounts());
            }
        }
        strategy.setDisallowedAccounts(disallowedAccounts);
        // Select account
        strategy.selectAccount(mProcessModel.getShopIdentity() instanceof Shop ? (Shop) mProcessModel.getShopIdentity() : null, mProcessModel.getOrder().getAmount(), mProcessModel.getOrder().getCurrency());
    }

    private void onLoginRequired() {
        showMessage(
                DLG_TAG_NEED_LOGIN,
                R.string.dlg_login_needed_title,
                R.string.dlg_login_needed_message,
                MessageDialog.BUTTONS_OK_CANCEL);
    }

    private void onPinRequired() {
        // Opens PIN entry for a purchase. The result returns under ORDER_SET_FE_PIN_REQUEST and is
        // handled in onActivityResult.
        getController().startActivityForResult(AppController.getIntent(536870915,
                PinReason.PURCHASE), RequestCodes.ORDER_SET_FE_PIN_REQUEST);
    }

    private void onProcessStart() {
        // With no delegate, the start is not reported to anyone.
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onStart(this);
        }
    }

    private Delegate getDelegate() {
        Delegate delegate;
        // A parent observer that implements Delegate wins over the controller. When neither
        // implements it, null is returned and the completion and error paths report false unless
        // the base handler takes the error.
        ViewLifeCycleObserver parent = getParentLifeCycleObserver();
        if (parent instanceof Delegate) {
            delegate = (Delegate) parent;
        } else {
            ViewController controller = getController();
            delegate = controller instanceof Delegate ? (Delegate) controller : null;
        }
        return delegate;
    }

}
