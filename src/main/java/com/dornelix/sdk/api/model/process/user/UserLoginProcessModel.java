package com.dornelix.sdk.api.model.process.user;

import android.content.Context;
import android.os.Bundle;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.exception.WrongKeyException;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.process.LoginProcessModel;
import com.dornelix.sdk.api.model.process.PinReason;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.TaskStorage;
import com.dornelix.sdk.api.web.Connection;
import com.dornelix.sdk.api.web.callback.ErrorCallback;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

/**
 * Logs the user in and reports the user data to the callback.
 * <ul>
 * <li>With the saved connection: its PIN is asked through {@link #onRequestPin} (reason
 * {@link PinReason#TIMEOUT}, or {@link PinReason#REENTER} after a wrong PIN), or given to
 * {@link #login(Context, String, int)}. A wrong PIN gives error -994 (the connection counts it under
 * "com.dornelix.Connection.PIN_FAILS"); after {@value #MAX_PIN_FAILS} wrong PINs the saved
 * connection is dropped by a logout. Without a saved connection the error is -998.</li>
 * <li>With an OAuth token (or the deprecated login and password): a new connection is made and a
 * new PIN is asked (reason {@link PinReason#NEW}) to save it encrypted before the user is
 * reported.</li>
 * </ul>
 * A canceled PIN gives error -995.
 */
public abstract class UserLoginProcessModel extends LoginProcessModel<User> {

    private static final String SAVED_PIN_REASON = "UserLoginProcessModel.SAVED_PIN_REASON";
    private static final String SAVED_LOGIN_RESPONSE = "UserLoginProcessModel.SAVED_LOGIN_RESPONSE";
    private static final String SAVED_FLAGS = "UserLoginProcessModel.SAVED_FLAGS";
    private static final String SAVED_TASK = "UserLoginProcessModel.SAVED_TASK";
    private static final String SAVED_TASK_NEW_LOGIN = "UserLoginProcessModel.SAVED_TASK_NEW_LOGIN";

    /**
     * The number of wrong PINs in a row that drops the saved connection.
     */
    public static final int MAX_PIN_FAILS = 3;

    private static final String PREF_PIN_FAILS = "com.dornelix.Connection.PIN_FAILS";

    private RequestTask<User> mTask;
    private boolean isTaskNewLogin;
    /** The reason of the PIN asked now, 0 when none is asked. */
    private int mPinReason;
    /** The answer of a new login, kept until its PIN is set. */
    private Response<User> mLoginResponse;
    private int mFlags;

    public UserLoginProcessModel(RequestCallback<User> callback) {
        super(callback);
    }

    /**
     * Logs in with the saved connection, asking for its PIN when it is locked.
     */
    @Override
    public void login(Context context, int flags) {
        start();
        mFlags = flags;
        if (isActiveConnectionValid()) {
            requestUser();
        } else if (HonkioApi.checkReLogin(mErrorCallback)) {
            long fails = HonkioApi.getApiPreferences().getLong(PREF_PIN_FAILS, 0);
            requestPin(context, fails > 0 ? PinReason.REENTER : PinReason.TIMEOUT);
        }
    }

    /**
     * Logs in with the saved connection and its PIN (the saved PIN of the app).
     */
    @Override
    public void login(Context context, String pin, int flags) {
        start();
        mFlags = flags;
        if (isActiveConnectionValid()) {
            requestUser();
        } else if (HonkioApi.checkReLogin(mErrorCallback)) {
            unlock(pin);
        }
    }

    @Deprecated
    @Override
    public void login(Context context, String username, String pass, int flags) {
        start();
        mFlags = flags;
        setTask(HonkioApi.userLogin(username, pass, flags, new LoginCallback(true)), true);
    }

    @Override
    public void loginWithOAuthToken(Context context, String token, int flags) {
        start();
        mFlags = flags;
        setTask(HonkioApi.userLoginWithOAuthToken(token, flags, new LoginCallback(true)), true);
    }

    @Override
    public void onPinEntered(Context context, String pin, long[] allowedIds, int reason) {
        if (getStatus() != Status.PENDING || mPinReason == 0) {
            return;
        }
        int pinReason = mPinReason;
        mPinReason = 0;
        setStatus(Status.STARTED);
        if (pinReason == PinReason.NEW) {
            // The new connection is saved encrypted with the new PIN.
            HonkioApi.changePin(pin);
            Response<User> response = mLoginResponse;
            mLoginResponse = null;
            setStatus(Status.FINISHED);
            mCallback.onComplete(response);
        } else {
            unlock(pin);
        }
    }

    @Override
    public void onPinCanceled(Context context, int reason) {
        if (mPinReason == PinReason.NEW) {
            // A new connection without a PIN is not kept.
            HonkioApi.logout();
        }
        mPinReason = 0;
        mLoginResponse = null;
        mErrorCallback.onError(new RpError(-995));
    }

    @Override
    public boolean abort() {
        if (mTask != null) {
            mTask.abort();
            mTask = null;
        }
        return super.abort();
    }

    @Override
    public void reset() {
        mPinReason = 0;
        mLoginResponse = null;
        super.reset();
    }

    @Override
    public Bundle saveInstanceState() {
        Bundle bundle = super.saveInstanceState();
        bundle.putInt(SAVED_PIN_REASON, mPinReason);
        bundle.putSerializable(SAVED_LOGIN_RESPONSE, mLoginResponse);
        bundle.putInt(SAVED_FLAGS, mFlags);
        bundle.putInt(SAVED_TASK, TaskStorage.pushIfNotCompleted(mTask));
        bundle.putBoolean(SAVED_TASK_NEW_LOGIN, isTaskNewLogin);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreInstanceState(Context context, Bundle savedInstanceState) {
        super.restoreInstanceState(context, savedInstanceState);
        mPinReason = savedInstanceState.getInt(SAVED_PIN_REASON);
        mLoginResponse = (Response<User>) savedInstanceState.getSerializable(SAVED_LOGIN_RESPONSE);
        mFlags = savedInstanceState.getInt(SAVED_FLAGS);
        isTaskNewLogin = savedInstanceState.getBoolean(SAVED_TASK_NEW_LOGIN);
        mTask = (RequestTask<User>) TaskStorage.pull(savedInstanceState.getInt(SAVED_TASK));
        if (mTask != null) {
            mTask.setCallback(new LoginCallback(isTaskNewLogin), true);
        }
    }

    private boolean isActiveConnectionValid() {
        Connection connection = HonkioApi.getActiveConnection();
        return connection != null && connection.isValid();
    }

    private void setTask(RequestTask<User> task, boolean isNewLogin) {
        mTask = task;
        isTaskNewLogin = isNewLogin;
    }

    private void requestUser() {
        setTask(HonkioApi.userGet(mFlags, new LoginCallback(false)), false);
    }

    private void requestPin(Context context, int reason) {
        mPinReason = reason;
        setStatus(Status.PENDING);
        onRequestPin(context, reason);
    }

    /**
     * Opens the saved connection with the PIN, then requests the user.
     */
    private void unlock(String pin) {
        try {
            HonkioApi.userLoginFromCache(pin);
        } catch (WrongKeyException e) {
            mErrorCallback.onError(new RpError(-994));
            if (HonkioApi.getApiPreferences().getLong(PREF_PIN_FAILS, 0) >= MAX_PIN_FAILS) {
                HonkioApi.logout();
            }
            return;
        }
        requestUser();
    }

    /**
     * Ends the process with an error.
     */
    private final ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public boolean onError(RpError error) {
            mTask = null;
            setStatus(Status.ABORTED);
            return mCallback.onError(error);
        }
    };

    private class LoginCallback implements RequestCallback<User> {

        /** True for a new login, which asks for a new PIN before the user is reported. */
        private final boolean isNewLogin;

        LoginCallback(boolean isNewLogin) {
            this.isNewLogin = isNewLogin;
        }

        @Override
        public boolean onComplete(Response<User> response) {
            if (isAborted()) {
                return true;
            }
            mTask = null;
            if (response.isStatusAccept()) {
                if (isNewLogin) {
                    mLoginResponse = response;
                    requestPin(HonkioApi.getContext(), PinReason.NEW);
                    return true;
                }
                setStatus(Status.FINISHED);
            } else {
                setStatus(Status.ABORTED);
            }
            return mCallback.onComplete(response);
        }

        @Override
        public boolean onError(RpError error) {
            return isAborted() || mErrorCallback.onError(error);
        }
    }
}
