package com.dornelix.sdk.api.model.process;

import android.content.Context;

import com.dornelix.sdk.api.web.callback.RequestCallback;

/**
 * Base for login flows. T is the result type passed to mCallback.
 */
public abstract class LoginProcessModel <T> extends BaseProcessModel {

    protected RequestCallback<T> mCallback;
    
    /**
     * This always throws. restoreFromSavedState therefore cannot rebuild subclasses that rely on
     * it, and they must use the callback constructor.
     */
    protected LoginProcessModel() {
        throw new RuntimeException("Invalid constructor. Use constructor with arguments. " +
        		"Don't use BaseProcessModel.restoreFromSavedState.");
    }
    
    /**
     * The callback is stored as given, without a null check.
     */
    public LoginProcessModel(RequestCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Authorizes to Honkio Api server with the stored OAuth token.
     */
    public abstract void login(Context context, int flags);

    /**
     * Authorizes to Honkio Api server for the specified user, requesting the PIN-code if necessary.
     */
    public abstract void login(Context context, String username, int flags);

    /**
     * Authorizes to Honkio Api server with credentials.
     */
    @Deprecated
    public abstract void login(Context context, String username, String pass, int flags);

    /**
     * Authorizes to Honkio Api server with OAuth token.
     */
    public abstract void loginWithOAuthToken(Context context, String token, int flags);

    /**
     * Called when the PIN-code entry is canceled.
     *
     * @see PinReason
     */
    public abstract void onPinCanceled(Context context, int reason);

    /**
     * Called when the PIN-code is entered.
     *
     * @see PinReason
     */
    public abstract void onPinEntered(Context context, String pin, long[] allowedIds, int reason);

    /**
     * Called when the PIN-code is requested.
     *
     * @see PinReason
     */
    public abstract void onRequestPin(Context context, int reason);
}
