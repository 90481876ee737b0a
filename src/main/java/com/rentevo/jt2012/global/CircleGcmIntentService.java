/*
 * Turns one push intent into at most one notification on the service's worker thread.
 * onHandleIntent reads the text extras and hands them to postNotification, and its finally block
 * releases the receiver's hold whether posting runs, is skipped or throws.
 */
package com.rentevo.jt2012.global;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rentevo.circle.gcm.GcmBroadcastReceiver;
import com.rentevo.circle.utils.GvUtils;

/**
 * Started by GcmBroadcastReceiver (under its wake lock) for each push: posts a notification from the
 * intent's title / sender / msg; tapping it opens SkeletonLauncher with the addressId, eventId and
 * callback extras that CircleManager.checkIntent reads. Then the wake lock is released.
 */
public class CircleGcmIntentService extends IntentService {

	public CircleGcmIntentService() {
		super("CircleGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		try {
			String title = intent.getStringExtra("title");
			String sender = intent.getStringExtra("sender");
			String msg = intent.getStringExtra("msg");

			// A push without msg posts nothing; a title or sender alone is not enough.
			if (msg != null) {
				postNotification(intent, title, sender, msg);
			} else {
				GvUtils.log("|CircleGcmIntentService no message");
			}
		} finally {
			// In finally, so the receiver's hold is released even when building or posting the
			// notification throws.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void postNotification(Intent intent, String title, String sender, String msg) {
		// gvNotificationId is both the notification slot and the PendingIntent request code. A
		// missing or non-numeric value falls back to 0, so "17" gives 17 while "abc" and an absent
		// id share slot 0 and replace each other.
		int notificationId = 0;
		try {
			String id = intent.getStringExtra("gvNotificationId");
			if (id != null)
				notificationId = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			notificationId = 0;
		}

		Intent tapIntent = new Intent(this, SkeletonLauncher.class);
		tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tapIntent.putExtra("addressId", intent.getStringExtra("addressId"));
		tapIntent.putExtra("eventId", intent.getStringExtra("eventId"));
		tapIntent.putExtra("callback", intent.getStringExtra("callback"));

		// FLAG_UPDATE_CURRENT with the request code set to notificationId means a later push with
		// the same id replaces the extras of the earlier pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, tapIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int icon = getApplicationInfo().icon;
		if (icon == 0)
			icon = android.R.drawable.stat_notify_chat;

		// Title, else sender, else "". The sub text shows sender only when title was used, so the
		// sender never appears twice.
		String contentTitle = (title != null) ? title : (sender != null ? sender : "");

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(contentTitle)
				.setContentText(msg)
				.setSubText(title != null ? sender : null)
				.setTicker(msg)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}
}
