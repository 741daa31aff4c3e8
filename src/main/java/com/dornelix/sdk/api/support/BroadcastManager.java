package com.dornelix.sdk.api.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts of the API (request completion, logout), delivered on the main thread.
 * Delegates to the support library's {@link LocalBroadcastManager}.
 */
public class BroadcastManager {

    private static BroadcastManager sInstance;

    private final LocalBroadcastManager mManager;

    private BroadcastManager(Context context) {
        mManager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BroadcastManager(context);
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    /**
     * Sends the intent to the matching receivers; they get it later on the main thread, in the
     * order the intents were sent. Callable from any thread.
     */
    public boolean sendBroadcast(Intent intent) {
        return mManager.sendBroadcast(intent);
    }

    /**
     * Sends the intent and hands it to the matching receivers before it returns. Main thread only.
     */
    public void sendBroadcastSync(Intent intent) {
        mManager.sendBroadcastSync(intent);
    }
}
