package com.dornelix.sdk.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug helpers.
 */
public final class ApiDebugUtils {

    private ApiDebugUtils() {
    }

    /**
     * @return true if the application is built debuggable.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
