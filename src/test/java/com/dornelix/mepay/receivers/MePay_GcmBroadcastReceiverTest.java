/*
 * Each test logs in, delivers a push as the GCM receive broadcast to this app, and reads the
 * notifications the notification manager then holds. A transaction update shows one notification
 * with the app's small icon and color, and its content intent opens that transaction's details; an
 * order status push shows none.
 */
package com.dornelix.mepay.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.R;
import com.dornelix.sdk.app.ui.fragments.TransactionDetailsFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MePay_GcmBroadcastReceiverTest extends AppTestSupport {

    private List<Notification> receive(Intent push) {
        // Setting the package limits delivery to this app's own receivers, and the action is the
        // one GCM uses for incoming messages.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        // The broadcast is handled on the main looper, so the looper is idled first; only then has
        // the receiver run and posted its notification.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void transactionPushShowsNotificationThatOpensTheTransaction() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        List<Notification> shown = receive(new Intent().putExtra("type", "transactionupdate")
                .putExtra("message", "Your payment was accepted")
                .putExtra("transaction", "{\"id\": \"tr-1001\", \"shop_name\": \"Snack machine\"}"));

        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(R.drawable.ic_app_small, notification.getSmallIcon().getResId());
        assertEquals(app.getResources().getColor(R.color.app_notification_color), notification.color);
        // The saved intent is the one the pending intent would fire, so starting it does what a
        // tap on the notification does.
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        host.runUntil(() -> host.fragment(TransactionDetailsFragment.class) != null);
        assertTrue(host.describe().contains("text: Snack machine\n"));
    }

    @Test
    public void otherPushesShowNothing() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        assertTrue(receive(new Intent().putExtra("type", "orderstatuschanged").putExtra("message", "Ready")
                .putExtra("order_id", "order-1001")).isEmpty());
    }
}
