/*
 * Queries the status of one payment transaction, either once or repeatedly with a fixed delay
 * while the server reports it as pending. CallbackWrapper sits between each request and the
 * caller's callback. While mLoopDelay is positive it drops pending replies and reposts
 * mQueryRunnable on mHandler; it passes accept and reject through and turns any other status into
 * an error. abort asks the server to reject the transaction and then queries once more, so the
 * caller learns the final status. saveInstanceState and restoreFromSavedState carry the state
 * across recreation and park an unfinished request in TaskStorage.
 */
package com.dornelix.sdk.api.model.process.user;

import android.os.Bundle;
import android.os.Handler;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.TaskStorage;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.RequestCallbackWrapper;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

public class QueryPaymentProcessModel {

	private static final String SAVED_TRANSACTION_ID = "QueryPaymentProcessModel.SAVED_TRANSACTION_ID";
	private static final String SAVED_SHOP = "QueryPaymentProcessModel.SAVED_SHOP";
	private static final String SAVED_TASK = "QueryPaymentProcessModel.SAVED_TASK";
	private static final String SAVED_LOOP_DELAY = "QueryPaymentProcessModel.SAVED_LOOP_DELAY";

	/**
	 * A Handler built without arguments binds to the constructing thread's Looper, so the model
	 * must be created on such a thread, and delayed queries run on it.
	 */
	private Handler mHandler = new Handler();
	private Identity mShop;
	private String mPendingTransactionId;
	private CallbackWrapper mQueryCallback;
	private RequestTask<UserPayment> mTask;
	/**
	 * One query of the loop; a restored model reposts it too.
	 */
	private Runnable mQueryRunnable = new Runnable() {

		@Override
		public void run() {
			if (mPendingTransactionId != null) {
				mTask = HonkioApi.queryPaymentRequest(mPendingTransactionId, getShopIdentity(), 0, mQueryCallback);
			}
		}
	};
	/**
	 * A positive value means polling and zero means a one-shot query. Any reply that is not
	 * pending resets it to zero.
	 */
	private long mLoopDelay;

	public QueryPaymentProcessModel(RequestCallback<UserPayment> callback, Identity shop, String transactionId) {
		this.mQueryCallback = new CallbackWrapper(callback);
		this.mShop = shop;
		this.mPendingTransactionId = transactionId;
	}

	public void query() {
		// The delay is reset so that a pending reply goes to the caller instead of being requeued.
		mLoopDelay = 0;
		if (mPendingTransactionId != null) {
			mTask = HonkioApi.queryPaymentRequest(mPendingTransactionId, getShopIdentity(), 0, mQueryCallback);
		}
	}

	public void query(long delay) {
		// Any queued repost is removed first so that two loops never run at once. The first query
		// is sent at once and the delay applies between queries; for example, query(2000) queries
		// now and then every 2000 ms while the payment is pending.
		stopQuery();
		mLoopDelay = delay;
		mQueryRunnable.run();
	}

	public void stopQuery() {
		if (mQueryRunnable != null) {
			mHandler.removeCallbacks(mQueryRunnable);
		}
	}

	public boolean abort() {
		boolean result;
		mHandler.removeCallbacks(mQueryRunnable);
		// Returns true only when there is no transaction to reject. Otherwise it returns false and
		// the outcome arrives through the callback: a reply other than reject is reported as an
		// error, and either way a one-shot query follows.
		if (mPendingTransactionId != null) {
			HonkioApi.transactionSetStatus("reject", mPendingTransactionId, getShopIdentity(),
					0, new RequestCallback<Void>() {

						@Override
						public boolean onError(RpError error) {
							query();
							return true;
						}

						@Override
						public boolean onComplete(Response<Void> response) {
							boolean res = true;
							if (!response.isStatusReject()) {
								res = mQueryCallback.onError(response.getAnyError());
							}
							query();
							return res;
						}
					});
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	public String getTransactionId() {
		return mPendingTransactionId;
	}

	public Identity getShopIdentity() {
		// Falls back to the main shop when no shop was given.
		return mShop != null ? mShop : HonkioApi.getMainShopInfo().getShop();
	}

	public void setCallback(RequestCallback<UserPayment> callback) {
		// The wrapper object stays the same and only its target changes, so a task that is still
		// running is reattached to it.
		mQueryCallback.set(callback);
		if (mTask != null) {
			mTask.setCallback(mQueryCallback, true);
		}
	}

	public Bundle saveInstanceState() {
		Bundle res = new Bundle();
		res.putSerializable(SAVED_SHOP, mShop);
		res.putString(SAVED_TRANSACTION_ID, mPendingTransactionId);
		res.putLong(SAVED_LOOP_DELAY, mLoopDelay);
		res.putInt(SAVED_TASK, TaskStorage.pushIfNotCompleted(mTask));
		return res;
	}

	public static QueryPaymentProcessModel restoreFromSavedState(RequestCallback<UserPayment> callback, Bundle savedState) {
		Identity shop = (Identity) savedState.getSerializable(SAVED_SHOP);
		String id = savedState.getString(SAVED_TRANSACTION_ID);
		QueryPaymentProcessModel res = new QueryPaymentProcessModel(callback, shop, id);
		long delay = savedState.getLong(SAVED_LOOP_DELAY);
		int taskId = savedState.getInt(SAVED_TASK);
		if (taskId != 0) {
			res.mTask = (RequestTask<UserPayment>) TaskStorage.pull(taskId);
		}
		// Polling restarts with a fresh query only when no request was in flight. Otherwise the
		// pulled task's reply continues the loop through the reattached wrapper.
		if (delay > 0 && res.mTask == null) {
			res.query(delay);
		} else {
			res.mLoopDelay = delay;
			if (res.mTask != null) {
				res.mTask.setCallback(res.mQueryCallback, true);
			}
		}
		return res;
	}

	private class CallbackWrapper extends RequestCallbackWrapper<UserPayment> {

		public CallbackWrapper(RequestCallback<UserPayment> callback) {
			super(callback);
		}

		@Override
		public boolean onComplete(Response<UserPayment> response) {
			boolean complete;
			if (response.isStatusPending()) {
				// keep polling while the payment is pending; a one-shot query reports it
				if (mLoopDelay > 0) {
					mHandler.postDelayed(mQueryRunnable, mLoopDelay);
					complete = true;
				} else {
					complete = super.onComplete(response);
				}
			} else {
				mLoopDelay = 0;
				if (response.isStatusAccept() || response.isStatusReject()) {
					complete = super.onComplete(response);
				} else {
					complete = onError(response.getAnyError());
				}
			}
			return complete;
		}
		
	}
}
