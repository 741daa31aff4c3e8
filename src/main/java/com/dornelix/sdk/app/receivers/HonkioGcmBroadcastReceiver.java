package com.dornelix.sdk.app.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.web.protocol.json.PushesListJsonParser;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.LoginFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes ("com.google.android.c2dm.intent.RECEIVE"). The push is read from the
 * intent's extras, the keys of a push of the notifications list ("type", "message", "timestamp",
 * "transaction" as JSON text, ...), and handed to {@link #onPushReceived}. Apps subclass it and
 * declare the subclass in their manifest.
 */
public class HonkioGcmBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "HonkioGcmBroadcastReceiver.CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.getString("type") == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && ((String) value).startsWith("{")) {
                    value = new JSONObject((String) value);
                }
                json.put(key, value);
            }
        } catch (JSONException e) {
            return;
        }
        onPushReceived(context, PushesListJsonParser.parsePush(json));
    }

    /**
     * Shows the push as a notification; a tap on it opens the launcher with
     * {@link LoginFragment#COMMAND_PUSH} and the push.
     */
    public void onPushReceived(Context context, Push<?> push) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra(LoginFragment.EXTRA_ACTION_COMMAND, LoginFragment.COMMAND_PUSH);
        launch.putExtra(LoginFragment.EXTRA_COMMAND_PAYLOAD, push);
        int id = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.hk_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(getNotificationSmallIcon(context, push))
                .setLargeIcon(getNotificationLargeIcon(context, push))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(push.getMessage())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getNotificationColor(context, push));
        }
        manager.notify(id, builder.build());
    }

    /**
     * @return the drawable of the notification's small icon: the app's icon
     */
    protected int getNotificationSmallIcon(Context context, Push<?> push) {
        return context.getApplicationInfo().icon;
    }

    /**
     * @return the notification's large icon, or null for none
     */
    protected Bitmap getNotificationLargeIcon(Context context, Push<?> push) {
        return null;
    }

    /**
     * @return the notification's colour, 0 for the default
     */
    protected int getNotificationColor(Context context, Push<?> push) {
        return 0;
    }
}
