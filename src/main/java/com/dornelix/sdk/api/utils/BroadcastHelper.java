package com.dornelix.sdk.api.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Names and sends the API's broadcasts (see {@link LocalBroadcastManager}).
 */
public final class BroadcastHelper {

    private static final String ACTION_ON_COMPLETE = "com.dornelix.sdk.api.ACTION_COMPLETE.";
    private static final String ACTION_LOGOUT = "com.dornelix.sdk.api.ACTION_LOGOUT";

    private BroadcastHelper() {
    }

    /**
     * The action broadcast when a request for the command gets an accepted response; the
     * Response is its Serializable extra "response".
     */
    public static String getActionOnComplete(String command) {
        return ACTION_ON_COMPLETE + command;
    }

    /**
     * Broadcasts that the user has logged out.
     */
    public static void sendActionLogout(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGOUT));
    }
}
