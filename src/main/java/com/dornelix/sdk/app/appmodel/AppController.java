package com.dornelix.sdk.app.appmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.FragmentComponents;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.Serializable;

/**
 * The application's single controller. It starts the API and maps the numeric screen ids to
 * Intents and FragmentComponents. Nothing is cached: every call builds new objects through
 * {@link #buildNewIntent(int, Object...)} and {@link #buildNewFragmentComponents(int, Object...)}.
 */
public abstract class AppController {

    private static final String PREFERENCES = "HonkioPreferences";
    private static final String PREF_GCM_REGISTRATION_ID = "AppController.GCM_REGISTRATION_ID";

    private static AppController sInstance;

    public final String appUrl;
    protected final Identity appIdentity;
    protected final Context mAppContext;

    /**
     * Creates the controller, makes it the instance returned by {@link #getInstance()} and
     * initialises the API with the app URL and identity. Create it once, from the Application.
     * @param applicationContext application context
     * @param appUrl URL of the API server
     * @param appIdentity identity (id and password) of the app
     */
    public AppController(Context applicationContext, String appUrl, Identity appIdentity) {
        this.mAppContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        this.appUrl = appUrl;
        this.appIdentity = appIdentity;
        sInstance = this;
        HonkioApi.initInstance(mAppContext, appUrl, appIdentity);
        onInitialized();
        if (getGcmSenderId() != null) {
            registerGcm(getGcmSenderId());
        }
    }

    public static AppController getInstance() {
        return sInstance;
    }

    public static Intent getIntent(int activityId, Object... params) {
        return getInstance().buildNewIntent(activityId, params);
    }

    public static FragmentComponents getFragmentComponents(int fragmentId, Object... params) {
        return getInstance().buildNewFragmentComponents(fragmentId, params);
    }

    public abstract Intent buildNewIntent(int activityId, Object... parameters);

    public abstract FragmentComponents buildNewFragmentComponents(int fragmentId, Object... parameters);

    /**
     * Called once the API is initialised, at the end of the constructor.
     */
    protected void onInitialized() {
    }

    /**
     * @return true if the app may be used without login; the login screen is then skipped.
     */
    public boolean isGuestModeAvailable() {
        return false;
    }

    /**
     * @return the sender id for push registration, or null when the app gets no pushes.
     */
    public String getGcmSenderId() {
        return null;
    }

    /**
     * @return the push registration token saved for this device, or null.
     */
    public String getGcmRegistrationId() {
        return mAppContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PREF_GCM_REGISTRATION_ID, null);
    }

    /**
     * Called when push registration gives a token. The token must already be saved, so that
     * {@link #getGcmRegistrationId()} returns it.
     */
    public void onGcmRegistrationComplete(String token) {
    }

    /**
     * Registers the app for pushes on a worker thread. A token other than the saved one is saved,
     * then handed to {@link #onGcmRegistrationComplete(String)} on the main thread.
     */
    private void registerGcm(final String senderId) {
        new Thread() {
            @Override
            public void run() {
                final String token;
                try {
                    token = GoogleCloudMessaging.getInstance(mAppContext).register(senderId);
                } catch (IOException e) {
                    Log.w("AppController", "Push registration failed", e);
                    return;
                }
                if (!token.equals(getGcmRegistrationId())) {
                    mAppContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                            .putString(PREF_GCM_REGISTRATION_ID, token).apply();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onGcmRegistrationComplete(token);
                        }
                    });
                }
            }
        }.start();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Parameter helpers
    // ---------------------------------------------------------------------------------------------

    /**
     * @return true if the parameter at index exists and is an instance of cls. A missing or null
     * parameter passes only when nullable.
     */
    protected boolean assertClass(Object[] params, int index, Class<?> cls, boolean nullable) {
        Object param = getParam(params, index);
        if (param == null) {
            return nullable;
        }
        return cls.isInstance(param);
    }

    protected boolean assertClass(Object[] params, int index, Class<?> cls) {
        return assertClass(params, index, cls, false);
    }

    /**
     * @return the parameter at index, or null when there is no such parameter.
     */
    protected Object getParam(Object[] params, int index) {
        return isHasParam(params, index) ? params[index] : null;
    }

    protected boolean isHasParam(Object[] params, int index) {
        return params != null && index >= 0 && index < params.length;
    }

    // Each put* helper stores the parameter only when it exists and has the expected type.

    protected void putString(Bundle bundle, String key, Object[] params, int index) {
        Object param = getParam(params, index);
        if (param instanceof String) {
            bundle.putString(key, (String) param);
        }
    }

    protected void putInt(Bundle bundle, String key, Object[] params, int index) {
        Object param = getParam(params, index);
        if (param instanceof Integer) {
            bundle.putInt(key, (Integer) param);
        }
    }

    protected void putBoolean(Bundle bundle, String key, Object[] params, int index) {
        Object param = getParam(params, index);
        if (param instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) param);
        }
    }

    protected void putDouble(Bundle bundle, String key, Object[] params, int index) {
        Object param = getParam(params, index);
        if (param instanceof Number) {
            bundle.putDouble(key, ((Number) param).doubleValue());
        }
    }

    protected void putBundle(Bundle bundle, String key, Object[] params, int index) {
        Object param = getParam(params, index);
        if (param instanceof Bundle) {
            bundle.putBundle(key, (Bundle) param);
        }
    }

    protected <T> void putSerializable(Bundle bundle, String key, Object[] params, int index, Class<T> cls) {
        Object param = getParam(params, index);
        if (cls.isInstance(param) && param instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) param);
        }
    }
}
