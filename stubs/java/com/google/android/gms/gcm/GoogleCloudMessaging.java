/*
 * Stand-in for Google Cloud Messaging's push registration, which no registry serves here: it
 * answers a registration with a token that it makes itself and sends no pushes.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Push registration. The token is made from the app's package, this device's id and the sender
 * ids, so the same app on the same device gets the same token again.
 */
public class GoogleCloudMessaging {

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Registers the app for pushes from the senders. Blocks like the real call: don't call it on
     * the main thread.
     * @return the registration token
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        StringBuilder key = new StringBuilder(mContext.getPackageName()).append(';')
                .append(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        for (String senderId : senderIds) {
            key.append(';').append(senderId);
        }
        return "gcm-" + UUID.nameUUIDFromBytes(key.toString().getBytes(Charset.forName("UTF-8")));
    }
}
