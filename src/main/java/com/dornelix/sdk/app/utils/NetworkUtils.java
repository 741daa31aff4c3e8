/*
 * Reports whether the device's mobile-data connection is connected by asking ConnectivityManager
 * about the mobile network type specifically, so the answer ignores which network is currently
 * active.
 */
package com.dornelix.sdk.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isMobileNetwork(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without mobile radio report no network info
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
