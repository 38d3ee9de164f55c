/*
 * Posts a notification when a scheduled alarm broadcast arrives: it reads the Notification and its
 * identifier from the intent extras under the two keys below and hands them to the system
 * NotificationManager.
 */
package com.prilerio.androidprimitive;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms set by AP_LocalNotifications and posts the notification that each one carries.
 */
public class AP_LocalNotifications_Publisher extends BroadcastReceiver {
	/** Extra key of the notification identifier */
	public static final String NOTIFICATION_ID = "notification-id";

	/** Extra key of the built notification */
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context a_Context, Intent a_Intent) {
		NotificationManager l_NotificationManager = (NotificationManager) a_Context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification l_Notification = a_Intent.getParcelableExtra(NOTIFICATION);
		// An intent without an identifier extra posts under 0, so it replaces whatever
		// notification 0 is showing.
		int l_NotificationID = a_Intent.getIntExtra(NOTIFICATION_ID, 0);
		// Post it under its identifier
		l_NotificationManager.notify(l_NotificationID, l_Notification);
	}
}
