/*
 * Filters incoming pushes so that only transaction-update pushes reach the inherited notification
 * handling, and supplies the small icon, large icon bitmap and accent colour the parent uses to
 * build that notification.
 */
package com.dornelix.mepay.receivers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.app.receivers.HonkioGcmBroadcastReceiver;

public class MePay_GcmBroadcastReceiver extends HonkioGcmBroadcastReceiver {

	@Override
	public void onPushReceived(Context context, Push<?> push) {
		// Any other push type is dropped here: without the super call no notification is shown for
		// it.
		if (push.isType(Push.Type.TRANSACTION_UPDATE)) {
			super.onPushReceived(context, push);
		}
	}

	@Override
	protected int getNotificationSmallIcon(Context context, Push<?> push) {
		return R.drawable.ic_app_small;
	}

	@Override
	protected Bitmap getNotificationLargeIcon(Context context, Push<?> push) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);
	}

	@Override
	protected int getNotificationColor(Context context, Push<?> push) {
		return context.getResources().getColor(R.color.app_notification_color);
	}

}
