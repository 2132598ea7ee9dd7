/*
 * Posts one fixed notification, first creating its channel on Android 8 and later, and makes a tap
 * open the app's launcher screen.
 */
package com.belriria.toplay.config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The "new messages" notification; tapping it opens the app.
 */
public class NotificationHelper {

	private static final String CHANNEL_ID = "toplay_messages";
	private static final int NOTIFICATION_ID = 1;

	public static void showNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android 8 on; creating one that already exists leaves it
			// unchanged, so doing it on every post is harmless.
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// Newer Android versions require a mutability flag on a PendingIntent; without a
			// launch intent the notification has no tap action.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("我要玩")
				.setContentText("您有新的消息")
				.setAutoCancel(true);
		// Because the id is fixed, a new post replaces the notification still shown instead of
		// stacking.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
