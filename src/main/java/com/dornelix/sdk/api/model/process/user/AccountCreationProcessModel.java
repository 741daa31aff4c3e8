/*
 * Adds an account to the active user in steps and reports the result through Callback. start sends
 * an add-account request; if that is accepted, a payment request checks the account, or the step
 * is skipped when payment checking is disabled. A pending payment stores a query id that
 * checkStatus can poll later. An accepted payment fetches the user before completing. A failure,
 * reject or abort removes the matching account from the active user and asks the server to delete
 * it. setFlags is only accepted before start, and unfinished tasks are parked in TaskStorage
 * across save and restore.
 */
package com.dornelix.sdk.api.model.process.user;

import android.content.Context;
import android.os.Bundle;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.TaskStorage;
import com.dornelix.sdk.api.web.callback.ErrorCallback;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import java.util.List;

/**
 * AccountCreationProcessModel perform step by step procedure to add account to user data.
 */
public class AccountCreationProcessModel extends BaseProcessModel {

    /**
     * Bundle keys for the int handles that TaskStorage.pushIfNotCompleted returns.
     * restoreInstanceState passes them to TaskStorage.pull to get the tasks back.
     */
    private final static String SAVED_TASK_ADD_ACCOUNT = "UserLoginProcessModel.SAVED_TASK_ADD_ACCOUNT";

    private final static String SAVED_TASK_PAYMENT = "UserLoginProcessModel.SAVED_TASK_PAYMENT";

    private final static String SAVED_TASK_QUERY = "UserLoginProcessModel.SAVED_TASK_QUERY";

    private final static String SAVED_TASK_GET_USER = "UserLoginProcessModel.SAVED_TASK_GET_USER";

    private final static String SAVED_FLAGS = "AccountCreationProcessModel.SAVED_FLAGS";

    private final static String SAVED_ACCOUNT_TYPE = "AccountCreationProcessModel.SAVED_ACCOUNT_TYPE";

    private final static String SAVED_ACCOUNT_NUMBER = "AccountCreationProcessModel.SAVED_ACCOUNT_NUMBER";

    private final static String SAVED_QUERY_ID = "AccountCreationProcessModel.SAVED_QUERY_ID";

    private final static String SAVED_PAY_CHECK_ENABLED = "AccountCreationProcessModel.SAVED_PAY_CHECK_ENABLED";

    /**
     * Gets errors, pending payment responses and the finished account. Its return values are
     * passed back as the tasks' handled result.
     */
    private Callback mCallback;

    private RequestTask<User> mTaskAddAccount;

    private RequestTask<UserPayment> mTaskPayment;

    private RequestTask<UserPayment> mTaskQuery;

    private RequestTask<User> mTaskGetUser;

    /**
     * Passed to every request this model sends except the user fetch and the account delete, which
     * use 0.
     */
    private int mFlags;

    /**
     * Id of the pending payment response, set by PendingCallback. checkStatus queries it, and
     * reset clears it.
     */
    private String mQueryId;

    /**
     * The account being added; removePendingCard matches the user's accounts against its type and
     * number.
     */
    private UserAccount mAccount;

    private boolean isPaymentCheckEnabled = true;

    public interface Callback extends ErrorCallback {

        boolean handlePending(Response<?> response);

        boolean onComplete(UserAccount account);
    }

    public AccountCreationProcessModel(Callback callback, String type, String value) {
        this(callback, new UserAccount(type, value));
    }

    public AccountCreationProcessModel(Callback callback, UserAccount account) {
        mCallback = callback;
        mAccount = account;
    }

    @Override
    public Bundle saveInstanceState() {
        // The base bundle already carries the class and the status.
        Bundle bundle = super.saveInstanceState();
        bundle.putString(SAVED_ACCOUNT_TYPE, mAccount.getType());
        bundle.putString(SAVED_ACCOUNT_NUMBER, mAccount.getNumber());
        bundle.putInt(SAVED_FLAGS, mFlags);
        bundle.putString(SAVED_QUERY_ID, mQueryId);
        bundle.putBoolean(SAVED_PAY_CHECK_ENABLED, isPaymentCheckEnabled);
        // Each unfinished task is pushed to TaskStorage, so the bundle holds only an int handle
        // for it.
        bundle.putInt(SAVED_TASK_ADD_ACCOUNT, TaskStorage.pushIfNotCompleted(mTaskAddAccount));
        bundle.putInt(SAVED_TASK_PAYMENT, TaskStorage.pushIfNotCompleted(mTaskPayment));
        bundle.putInt(SAVED_TASK_QUERY, TaskStorage.pushIfNotCompleted(mTaskQuery));
        bundle.putInt(SAVED_TASK_GET_USER, TaskStorage.pushIfNotCompleted(mTaskGetUser));
        return bundle;
    }

    @Override
    public void restoreInstanceState(Context context, Bundle savedInstanceState) {
        super.restoreInstanceState(context, savedInstanceState);
        if (savedInstanceState != null) {
            // Overwrites the type and number of the account passed to the constructor, so mAccount
            // must already exist.
            mAccount.setType(savedInstanceState.getString(SAVED_ACCOUNT_TYPE));
            mAccount.setNumber(savedInstanceState.getString(SAVED_ACCOUNT_NUMBER));
            mFlags = savedInstanceState.getInt(SAVED_FLAGS);
            mQueryId = savedInstanceState.getString(SAVED_QUERY_ID);
            // Keeps the current value when the key is missing.
            isPaymentCheckEnabled = savedInstanceState.getBoolean(SAVED_PAY_CHECK_ENABLED, isPaymentCheckEnabled);
            // Each pulled task gets a new inner callback bound to this instance, so its result
            // updates the restored model.
            mTaskAddAccount = (RequestTask<User>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK_ADD_ACCOUNT));
            if (mTaskAddAccount != null) {
                mTaskAddAccount.setCallback(new AddEmptyAccount(), true);
            }
            mTaskPayment = (RequestTask<UserPayment>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK_PAYMENT));
            if (mTaskPayment != null) {
                mTaskPayment.setCallback(new PendingCallback(), true);
            }
            mTaskQuery = (RequestTask<UserPayment>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK_QUERY));
            if (mTaskQuery != null) {
                mTaskQuery.setCallback(new AcceptCheckCallback(), true);
            }
            mTaskGetUser = (RequestTask<User>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK_GET_USER));
            if (mTaskGetUser != null) {
                mTaskGetUser.setCallback(new GetUserCallback(), true);
            }
        }
    }

    /**
     * Indicates whether user account should be checked before adding. If enabled a payment request will be created.
     * <br>
     * <b>Default: true</b>
     *
     * @param isEnabled {@code true} to check the account with a payment request.
     */
    public void setPaymentCheckEnabled(boolean isEnabled) {
        isPaymentCheckEnabled = isEnabled;
    }

    /**
     * Indicates whether user account should be checked before adding. If enabled a payment request will be created.
     * <br>
     * <b>Default: true</b>
     */
    public boolean isPaymentCheckEnabled() {
        return isPaymentCheckEnabled;
    }

    @Override
    public void start() {
        // super.start throws IllegalStateException unless the status is CREATED, so a second start
        // sends no request.
        super.start();
        mTaskAddAccount = HonkioApi.userAddAccount(mAccount, mFlags, new AddEmptyAccount());
    }

    public void checkStatus() {
        // With a query id, a query still in flight is aborted before the status is forced to
        // STARTED and a new query is sent. With no id there is nothing to poll, so the pending
        // account is removed.
        if (mQueryId != null) {
            if (getStatus() == Status.STARTED && mTaskQuery != null) {
                mTaskQuery.abort();
            }
            setStatus(Status.STARTED);
            mTaskQuery = HonkioApi.queryPaymentRequest(mQueryId, mFlags, new AcceptCheckCallback());
        } else {
            removePendingCard();
        }
    }

    public String getPendingQueryId() {
        return mQueryId;
    }

    @Override
    public boolean abort() {
        // After FINISHED an abort changes nothing and keeps the account, but it still returns
        // true.
        if (getStatus() != Status.FINISHED) {
            super.abort();
            removePendingCard();
        }
        return true;
    }

    @Override
    public void reset() {
        // Clearing the id stops checkStatus from polling an old payment after a restart.
        mQueryId = null;
        super.reset();
    }

    public void setFlags(int flags) {
        // Flags are read by start's first request, so they are locked once the status leaves
        // CREATED.
        if (getStatus() != Status.CREATED) {
            throw new IllegalStateException("Flags must be set when status is CREATED.");
        }
        mFlags = flags;
    }

    private void removePendingCard() {
        // Does nothing once FINISHED; otherwise it marks the model ABORTED before cleaning up.
        if (getStatus() != Status.FINISHED) {
            setStatus(Status.ABORTED);
            User activeUser = HonkioApi.getActiveUser();
            if (activeUser != null) {
                // Scans from the end and removes only the last entry matching both type and
                // number. It removes that entry from the local list and sends a delete with flags
                // 0 and no callback.
                for (int j = activeUser.getAccountsList().size() - 1; j >= 0; j--) {
                    UserAccount account = activeUser.getAccountsList().get(j);
                    if (mAccount.getType().equals(account.getType()) &&
                            mAccount.getNumber().equals(account.getNumber())) {
                        activeUser.getAccountsList().remove(account);
                        HonkioApi.userDeleteAccount(account, 0, null);
                        break;
                    }
                }
            }
        }
    }

    private class GetUserCallback implements RequestCallback<User> {
        @Override
        public boolean onError(RpError error) {
            removePendingCard();
            return mCallback.onError(error);
        }

        @Override
        public boolean onComplete(Response<User> response) {
            boolean handled = false;
            if (response.isStatusAccept()) {
                setStatus(Status.FINISHED);
                List<UserAccount> accounts = response.getResult().getAccountsList();
                // Passes the last entry of the returned user's accounts list to the callback.
                handled = mCallback.onComplete(accounts.get(accounts.size() - 1));
            } else {
                // A non-accept status goes through onError, so the account is removed there too.
                handled = onError(response.getAnyError());
            }
            return handled;
        }
    }

    private class AcceptCheckCallback implements RequestCallback<UserPayment> {
        @Override
        public boolean onError(RpError error) {
            removePendingCard();
            return mCallback.onError(error);
        }

        @Override
        public boolean onComplete(Response<UserPayment> response) {
            // Stays true unless the reject branch takes the callback's answer.
            boolean handled = true;
            // Accept is checked before ABORTED, so an accepted query still fetches the user after
            // an abort. A status matching no branch leaves the state unchanged.
            if (response.isStatusAccept()) {
                mTaskGetUser = HonkioApi.userGet(0, new GetUserCallback());
            } else if (response.isStatusReject()) {
                // Remove card
                removePendingCard();
                handled = mCallback.onError(response.getAnyError());
            } else if (getStatus() == Status.ABORTED) {
                // Remove card
                removePendingCard();
            } else if (response.isStatusPending()) {
                //Keep PENDING status
                setStatus(Status.PENDING);
            }
            return handled;
        }
    }

    private class PendingCallback implements RequestCallback<UserPayment> {
        @Override
        public boolean onError(RpError error) {
            removePendingCard();
            return mCallback.onError(error);
        }

        @Override
        public boolean onComplete(Response<UserPayment> response) {
            boolean handled = true;
            // ABORTED is checked first, so a late response after an abort only removes the
            // account.
            if (getStatus() == Status.ABORTED) {
                // Remove card
                removePendingCard();
            } else if (response.isStatusAccept()) {
                mTaskGetUser = HonkioApi.userGet(0, new GetUserCallback());
            } else if (response.isStatusPending()) {
                setStatus(Status.PENDING);
                // Kept so checkStatus can query this payment later.
                mQueryId = response.getId();
                handled = mCallback.handlePending(response);
            } else {
                removePendingCard();
                handled = mCallback.onError(response.getAnyError());
            }
            return handled;
        }

    }

    private class AddEmptyAccount implements RequestCallback<User> {
        @Override
        public boolean onError(RpError error) {
            // The account was not added, so the model only becomes ABORTED and nothing is removed.
            setStatus(Status.ABORTED);
            return mCallback.onError(error);
        }

        @Override
        public boolean onComplete(Response<User> response) {
            // If the model was aborted while the add request was in flight, the newly added
            // account is removed.
            if (!isAborted()) {
                if (response.isStatusAccept()) {
                    if (isPaymentCheckEnabled) {
                        String shopType = null;
                        // The main shop's type picks the paymentRequest overload; a PAYMENT shop
                        // uses the call with amount 0.0.
                        if (HonkioApi.getMainShopInfo() != null && HonkioApi.getMainShopInfo().getShop() != null) {
                            shopType = HonkioApi.getMainShopInfo().getShop().getType();
                        }
                        if (MerchantShop.ShopTypes.PAYMENT.equals(shopType)) {
                            mTaskPayment = HonkioApi.paymentRequest(0.0, null, mAccount, mFlags, new PendingCallback());
                        } else {
                            mTaskPayment = HonkioApi.paymentRequest(null, mAccount, mFlags,
                                    new PendingCallback());
                        }
                    } else {
                        setStatus(Status.FINISHED);
                        // With checking off, the model finishes at once with the returned user's
                        // account matching type and number.
                        mCallback.onComplete(response.getResult().getAccount(mAccount.getType(), mAccount.getNumber()));
                    }
                } else {
                    // A non-accept response returns onError's answer; every other path returns
                    // true.
                    return onError(response.getAnyError());
                }
            } else {
                // Remove card
                removePendingCard();
            }
            return true;
        }
    }

}
