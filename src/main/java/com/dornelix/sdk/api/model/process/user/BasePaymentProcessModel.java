package com.dornelix.sdk.api.model.process.user;

import android.content.Context;
import android.os.Bundle;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.model.process.PinReason;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.TaskStorage;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import java.io.Serializable;
import java.util.Set;

/**
 * Runs one payment: the PIN is asked through the {@link RequestPinHandler} (reason
 * {@link PinReason#PURCHASE}) and checked, then the payment request is sent. A pending payment is
 * followed with a {@link QueryPaymentProcessModel} through {@link #query()}, {@link #query(long)}
 * and {@link #stopQuery()}; aborting a pending payment rejects it. A wrong PIN gives error -994, a
 * canceled PIN -995. Subclasses need a public no-arg constructor
 * (see {@link BaseProcessModel#restoreFromSavedState}).
 */
public abstract class BasePaymentProcessModel extends BaseProcessModel {

    private static final String SAVED_PARAMS = "BasePaymentProcessModel.SAVED_PARAMS";
    private static final String SAVED_TASK = "BasePaymentProcessModel.SAVED_TASK";
    private static final String SAVED_QUERY = "BasePaymentProcessModel.SAVED_QUERY";

    /**
     * Asks the user for the PIN; the answer comes back through {@link #onPinEntered} or
     * {@link #onPinCanceled}.
     */
    public interface RequestPinHandler {
        void onRequestPin(Context context, int reason);
    }

    /**
     * What to pay, to which shop and with which account.
     */
    public abstract static class BasePayParams implements Serializable {

        private final Shop mShop;
        private final String mPaymentId;
        private UserAccount mAccount;
        private final int mFlags;

        /**
         * @param shop the shop to pay, or null for the main shop
         * @param paymentId the id of the payment to pay, or null for a new one
         * @param account the paying account, may be set later
         * @param actions the request flags. {@link RequestTask.Flags}
         */
        protected BasePayParams(Shop shop, String paymentId, UserAccount account, int actions) {
            mShop = shop;
            mPaymentId = paymentId;
            mAccount = account;
            mFlags = actions;
        }

        public Shop getShop() {
            return mShop;
        }

        public String getPaymentId() {
            return mPaymentId;
        }

        public UserAccount getAccount() {
            return mAccount;
        }

        public void setAccount(UserAccount account) {
            mAccount = account;
        }

        public int getFlags() {
            return mFlags;
        }

        /**
         * @return true if an account that can pay is set
         */
        public boolean isAccountValid() {
            return mAccount != null && !mAccount.isDummy();
        }

        /**
         * @return the account types that can't pay this
         */
        public abstract Set<String> getDisallowedAccounts();

        public abstract double getAmount();

        public abstract String getCurrency();

        /**
         * @return a new process model that pays these params
         */
        public abstract BasePaymentProcessModel instantiateProcessModel();
    }

    private RequestCallback<UserPayment> mCallback;
    private RequestPinHandler mRequestPinHandler;
    private BasePayParams mParams;
    private RequestTask<UserPayment> mTask;
    private QueryPaymentProcessModel mQueryModel;

    /**
     * Sends the payment request of the params.
     */
    protected abstract RequestTask<UserPayment> sendRequest(BasePayParams params, RequestCallback<UserPayment> callback);

    public void setCallback(RequestCallback<UserPayment> callback) {
        mCallback = callback;
    }

    public void setRequestPinHandler(RequestPinHandler handler) {
        mRequestPinHandler = handler;
    }

    /**
     * Starts the payment: asks for the PIN.
     */
    public void pay(Context context, BasePayParams params) {
        start();
        mParams = params;
        setStatus(Status.PENDING);
        mRequestPinHandler.onRequestPin(context, PinReason.PURCHASE);
    }

    public void onPinEntered(Context context, String pin, long[] delays, int reason) {
        if (getStatus() != Status.PENDING || mParams == null || mTask != null || mQueryModel != null) {
            return;
        }
        if (!HonkioApi.checkPin(pin)) {
            setStatus(Status.ABORTED);
            // wrong PIN
            mResultCallback.onError(new RpError(-994));
        } else {
            setStatus(Status.STARTED);
            mTask = sendRequest(mParams, new PaymentCallback());
        }
    }

    public void onPinCanceled(Context context, int reason) {
        setStatus(Status.ABORTED);
        mResultCallback.onError(new RpError(-995));
    }

    /**
     * Queries the pending payment once.
     */
    public void query() {
        if (mQueryModel != null) {
            mQueryModel.query();
        }
    }

    /**
     * Queries the pending payment until it is no longer pending.
     * @param delay the delay between queries, in milliseconds
     */
    public void query(long delay) {
        if (mQueryModel != null) {
            mQueryModel.query(delay);
        }
    }

    public void stopQuery() {
        if (mQueryModel != null) {
            mQueryModel.stopQuery();
        }
    }

    /**
     * Aborts the payment; a pending payment is rejected.
     */
    @Override
    public boolean abort() {
        boolean isPending = getStatus() == Status.PENDING;
        super.abort();
        if (mTask != null) {
            mTask.abort();
            mTask = null;
        }
        if (mQueryModel != null && isPending) {
            mQueryModel.abort();
        }
        return true;
    }

    @Override
    public Bundle saveInstanceState() {
        Bundle bundle = super.saveInstanceState();
        bundle.putSerializable(SAVED_PARAMS, mParams);
        bundle.putInt(SAVED_TASK, TaskStorage.pushIfNotCompleted(mTask));
        if (mQueryModel != null) {
            bundle.putBundle(SAVED_QUERY, mQueryModel.saveInstanceState());
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreInstanceState(Context context, Bundle savedInstanceState) {
        super.restoreInstanceState(context, savedInstanceState);
        mParams = (BasePayParams) savedInstanceState.getSerializable(SAVED_PARAMS);
        mTask = (RequestTask<UserPayment>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK));
        if (mTask != null) {
            mTask.setCallback(new PaymentCallback(), true);
        }
        Bundle query = savedInstanceState.getBundle(SAVED_QUERY);
        if (query != null) {
            mQueryModel = QueryPaymentProcessModel.restoreFromSavedState(mResultCallback, query);
        }
    }

    /**
     * Hands results to the callback set at the time they arrive.
     */
    private final RequestCallback<UserPayment> mResultCallback = new RequestCallback<UserPayment>() {

        @Override
        public boolean onComplete(Response<UserPayment> response) {
            if (!response.isStatusPending()) {
                setStatus(response.isStatusAccept() ? Status.FINISHED : Status.ABORTED);
            }
            return mCallback != null && mCallback.onComplete(response);
        }

        @Override
        public boolean onError(RpError error) {
            setStatus(Status.ABORTED);
            return mCallback != null && mCallback.onError(error);
        }
    };

    private class PaymentCallback implements RequestCallback<UserPayment> {

        @Override
        public boolean onComplete(Response<UserPayment> response) {
            mTask = null;
            if (isAborted()) {
                return true;
            }
            if (response.isStatusPending()) {
                setStatus(Status.PENDING);
                mQueryModel = new QueryPaymentProcessModel(mResultCallback, mParams.getShop(), response.getId());
            }
            return mResultCallback.onComplete(response);
        }

        @Override
        public boolean onError(RpError error) {
            mTask = null;
            return isAborted() || mResultCallback.onError(error);
        }
    }
}
