/*
 * Drives one order submission through a chain of checks before sending it: login, an optional
 * account check, an optional PIN check, an optional shop lookup, then the order request. mStep
 * records the step reached, and nextStep uses it to choose the next step method. A check that
 * cannot pass sets status PENDING and calls an abstract hook; the caller continues with resume for
 * the login and account checks, or with onPinEntered for the PIN check. Request results come back
 * through two callback fields, which clear their task reference before reporting.
 * saveInstanceState parks running tasks in TaskStorage and detaches them, and restoreInstanceState
 * pulls them back and reattaches the callbacks.
 */
package com.dornelix.sdk.api.model.process.user;

import android.content.Context;
import android.os.Bundle;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.TaskStorage;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

public abstract class OrderSetProcessModel extends BaseProcessModel implements RequestCallback<Order> {

	/**
	 * The order walked by nextStep is STARTED, LOGIN_CHECK, ACCOUNT_CHECK, PIN_CHECK, then
	 * SHOP_REQUEST when it is needed, then REQUEST; nextStep throws on NONE and REQUEST because
	 * they have no successor.
	 */
	public static enum Step {
		NONE, STARTED, LOGIN_CHECK, ACCOUNT_CHECK, PIN_CHECK, SHOP_REQUEST, REQUEST
	}

	private static final String SAVED_STEP = "OrderSetProcessModel.SAVED_STEP";
	private static final String SAVED_PIN_REQUIRED = "OrderSetProcessModel.SAVED_PIN_REQUIRED";
	private static final String SAVED_ACCOUNT_REQUIRED = "OrderSetProcessModel.SAVED_ACCOUNT_REQUIRED";
	private static final String SAVED_SHOP_IDENTITY = "OrderSetProcessModel.SAVED_SHOP_IDENTITY";
	private static final String SAVED_ORDER = "OrderSetProcessModel.SAVED_ORDER";
	private static final String SAVED_FLAGS = "OrderSetProcessModel.SAVED_FLAGS";

	private static final String SAVED_ORDER_SET_TASK = "OrderSetProcessModel.SAVED_ORDER_SET_TASK";
	private static final String SAVED_SHOP_FIND_TASK = "OrderSetProcessModel.SAVED_SHOP_FIND_TASK";

	/**
	 * This is the last step entered. resume, onPinEntered and nextStep all branch on it, so it
	 * must be set before the step's check can call back.
	 */
	private Step mStep = Step.NONE;
	private boolean isPinRequired;
	private boolean isAccountRequired;

	/**
	 * If this is still null after the PIN check and the order carries a shop id, the shop is
	 * looked up and the first match is stored here before the order is sent.
	 */
	private Identity mShopIdentity;
	private Order mOrder;
	private int mFlags;

	private RequestTask<Order> mOrderSetTask;
	private RequestTask<ShopFind> mShopFindTask;

	protected OrderSetProcessModel() {
	}

	@Override
	public Bundle saveInstanceState() {
		Bundle res = super.saveInstanceState();
		res.putSerializable(SAVED_STEP, mStep);
		res.putBoolean(SAVED_PIN_REQUIRED, isPinRequired);
		res.putBoolean(SAVED_ACCOUNT_REQUIRED, isAccountRequired);
		res.putSerializable(SAVED_SHOP_IDENTITY, mShopIdentity);
		res.putSerializable(SAVED_ORDER, mOrder);
		res.putInt(SAVED_FLAGS, mFlags);
		// Each running task is stored under an int id and its callback is cleared, so a reply that
		// arrives while this instance is saved is not delivered to it.
		if (mOrderSetTask != null) {
			res.putInt(SAVED_ORDER_SET_TASK, TaskStorage.push(mOrderSetTask));
			mOrderSetTask.setCallback(null, false);
		}
		if (mShopFindTask != null) {
			res.putInt(SAVED_SHOP_FIND_TASK, TaskStorage.push(mShopFindTask));
			mShopFindTask.setCallback(null, false);
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreInstanceState(Context context, Bundle savedState) {
		super.restoreInstanceState(context, savedState);
		mStep = (Step) savedState.getSerializable(SAVED_STEP);
		isPinRequired = savedState.getBoolean(SAVED_PIN_REQUIRED);
		isAccountRequired = savedState.getBoolean(SAVED_ACCOUNT_REQUIRED);
		mShopIdentity = (Identity) savedState.getSerializable(SAVED_SHOP_IDENTITY);
		mOrder = (Order) savedState.getSerializable(SAVED_ORDER);
		mFlags = savedState.getInt(SAVED_FLAGS);
		// When no task was saved the key is absent and getInt yields 0; a callback is reattached
		// only when pull returns a task.
		int orderTaskId = savedState.getInt(SAVED_ORDER_SET_TASK);
		mOrderSetTask = (RequestTask<Order>) TaskStorage.pull(orderTaskId);
		if (mOrderSetTask != null) {
			mOrderSetTask.setCallback(mOrderUpdateCallback, true);
		}
		int shopFindTaskId = savedState.getInt(SAVED_SHOP_FIND_TASK);
		mShopFindTask = (RequestTask<ShopFind>) TaskStorage.pull(shopFindTaskId);
		if (mShopFindTask != null) {
			mShopFindTask.setCallback(mShopFindCallback, true);
		}
	}

	/**
	 * Does nothing unless the API is initialised. Runs the checks synchronously until one pauses
	 * with PENDING or a request is sent.
	 */
	public void userSetOrder(Identity shopIdentity, Order order, int flags) {
		if (HonkioApi.checkInitialisation(this)) {
			start();
			// mStep must be STARTED before nextStep is called, because nextStep throws from NONE.
			// All the checks run synchronously inside this call until one pauses or a request is
			// sent.
			mStep = Step.STARTED;
			this.mShopIdentity = shopIdentity;
			this.mOrder = order;
			this.mFlags = flags;
			nextStep();
		}
	}

	/**
	 * This flag is read only when the PIN check runs, so it must be set before userSetOrder
	 * reaches that step.
	 */
	public void setPinRequired(boolean isPinRequired) {
		this.isPinRequired = isPinRequired;
	}

	public void setAccountRequired(boolean isAccountRequired) {
		this.isAccountRequired = isAccountRequired;
	}
	
	public abstract void onLoginRequired();
	
	public abstract void onPinRequired();
	
	public abstract void onAccountRequired();

	protected void stepLoginCheck() {
		mStep = Step.LOGIN_CHECK;
		if (!HonkioApi.isConnected()) {
			setStatus(Status.PENDING);
			onLoginRequired();
		} else {
			nextStep();
		}
	}

	protected void stepAccountCheck() {
		mStep = Step.ACCOUNT_CHECK;
		// The check fails only when an account is required and the order's account is not valid;
		// mOrder must be non-null at this point.
		if (isAccountRequired && !mOrder.isAccountValid()) {
			setStatus(Status.PENDING);
			onAccountRequired();
		} else {
			nextStep();
		}
	}

	protected void stepPinCheck() {
		mStep = Step.PIN_CHECK;
		// When a PIN is required this step always pauses; only onPinEntered moves past it.
		if (isPinRequired) {
			setStatus(Status.PENDING);
			onPinRequired();
		} else {
			nextStep();
		}
	}

	protected void stepShopRequest() {
		// Status returns to STARTED because an earlier check may have left it PENDING.
		setStatus(Status.STARTED);
		mStep = Step.SHOP_REQUEST;
		// The lookup is asynchronous; mShopFindCallback calls nextStep from SHOP_REQUEST, which
		// then sends the order.
		mShopFindTask = HonkioApi.shopFindById(mOrder.getShopId(), 0, mShopFindCallback);
	}

	protected void stepRequest() {
		setStatus(Status.STARTED);
		mStep = Step.REQUEST;
		mOrderSetTask = sendRequest(mShopIdentity, mOrder, mOrderUpdateCallback, mFlags);
	}

	/**
	 * A null shop identity selects the userSetOrder overload that has no shop argument. Subclasses
	 * may override this to send the order another way.
	 */
	protected RequestTask<Order> sendRequest(Identity shopIdentity, Order order, RequestCallback<Order> callback, int flags) {
		return shopIdentity == null ? HonkioApi.userSetOrder(order, flags, callback) : HonkioApi.userSetOrder(order, shopIdentity, flags, callback);
	}

	@Override
	public boolean onError(RpError error) {
		return false;
	}

	/**
	 * By default a pending order reply is handled as an error, built from the response's error.
	 */
	public boolean onPending(Response<Order> response) {
		return onError(response.getAnyError());
	}

	private RequestCallback<Order> mOrderUpdateCallback = new RequestCallback<Order>() {

		@Override
		public boolean onComplete(Response<Order> response) {
			mOrderSetTask = null;
			boolean complete;
			// After an abort the reply is dropped and reported as handled.
			if (!isAborted()) {
				if (response.isStatusAccept()) {
					setStatus(Status.FINISHED);
					complete = OrderSetProcessModel.this.onComplete(response);
				} else if (response.isStatusPending()) {
					// A pending reply also finishes the model before onPending is called.
					setStatus(Status.FINISHED);
					complete = OrderSetProcessModel.this.onPending(response);
				} else {
					complete = onError(response.getAnyError());
				}
			} else {
				complete = true;
			}
			return complete;
		}

		@Override
		public boolean onError(RpError error) {
			mOrderSetTask = null;
			setStatus(Status.FINISHED);
			return OrderSetProcessModel.this.onError(error);
		}
	};

	private RequestCallback<ShopFind> mShopFindCallback = new RequestCallback<ShopFind>() {

		@Override
		public boolean onComplete(Response<ShopFind> response) {
			mShopFindTask = null;
			boolean complete;
			if (response.isStatusAccept()) {
				// With several matches, for example two shops, the one at index 0 is used.
				if (response.getResult().getList().size() > 0) {
					mShopIdentity = response.getResult().getList().get(0);
					nextStep();
					complete = true;
				} else {
					// shop category error, sub item 14001: shop not found
					complete = onError(new RpError(14, RpError.subItemFromCode(14001), response.getMessage(),
							null, "Shop '" + mOrder.getShopId() + "' not found"));
				}
			} else {
				complete = onError(response.getAnyError());
			}
			return complete;
		}

		@Override
		public boolean onError(RpError error) {
			mShopFindTask = null;
			setStatus(Status.FINISHED);
			return OrderSetProcessModel.this.onError(error);
		}
	};

	/**
	 * Only the login and account pauses resume here. The check runs again, so if it still fails
	 * the same hook is called again.
	 */
	public void resume() {
		if (getStatus() != Status.PENDING) {
			throw new IllegalStateException("Process model should be on status PENDING to be resumed.");
		}
		switch (mStep) {
		case LOGIN_CHECK:
			stepLoginCheck();
			break;
		case ACCOUNT_CHECK:
			stepAccountCheck();
			break;
		default:
			throw new IllegalStateException("Current step can't be resumed via resume().");
		}
	}

	private void nextStep() {
		switch (mStep) {
		case STARTED:
			stepLoginCheck();
			break;
		case LOGIN_CHECK:
			stepAccountCheck();
			break;
		case ACCOUNT_CHECK:
			stepPinCheck();
			break;
		case PIN_CHECK:
			// For example, with no identity given and an order shop id set, the flow goes to
			// SHOP_REQUEST and reaches REQUEST after the lookup. When an identity is given, or the
			// order has no shop id, the order is sent directly.
			if (mShopIdentity == null && mOrder.getShopId() != null) {
				stepShopRequest();
			} else {
				stepRequest();
			}
			break;
		case SHOP_REQUEST:
			stepRequest();
			break;
		default:
			throw new IllegalStateException("Current step can't be moved to the next step.");
		}
	}

	public void onPinEntered(String pin) {
		if (mStep != Step.PIN_CHECK || getStatus() != Status.PENDING) {
			throw new IllegalStateException("Method onPinEntered must be called only on status PENDING and step PIN_CHECK.");
		}
		// A wrong PIN aborts the whole process instead of asking again.
		if (!HonkioApi.checkPin(pin)) {
			setStatus(Status.ABORTED);
			// wrong PIN
			onError(new RpError(-994));
		} else {
			nextStep();
		}
	}

	/**
	 * This only sets the account on the order; the caller then calls resume to run the account
	 * check again.
	 */
	public void onAccountSelected(UserAccount account) {
		if(mOrder != null) {
			mOrder.setAccount(account);
		}
	}

	public Order getOrder() {
		return mOrder;
	}

	public Identity getShopIdentity() {
		return mShopIdentity;
	}
}
