package com.prilerio.androidprimitive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Schedules notifications through AlarmManager. Each notification is built up front and handed to
 * AP_LocalNotifications_Publisher in the alarm intent's extras.
 */
public class AP_LocalNotifications extends APFeature {
	/** the name of this feature, used to debug */
	private static final String f_FeatureName = "LocalNotifications";
	
	/** LED color for newer android devices*/
	private static final int f_LedColor = Color.WHITE;
	
	/** Notifications vibrate pattern for android */
	private static final long[] f_VibrationPattern = {200,200,200};
	
	/** The notification channel to create notifications for newer devices */
	private NotificationChannel m_Channel;
	
	/** A unique identifier for the notification channel */
	private String m_ChannelID;

	/**
	 * Creates a new instance of the local notifications feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 */
	public AP_LocalNotifications(int a_FeatureCode) {
		// Call super class contructor to initialize class
		super(a_FeatureCode, f_FeatureName);
	}
	
	/*****************************************************************************************************************************
	 * PUBLIC METHODS 
	 ***************************************************************************************************************************/

	/**
	 * Creates a new notification channel for newer devices (mandatory).
	 * This method is idempotent, if a channel already exists it will not create a new instance.
	 * @param a_ChannelID An unique identifier for the channel, cannot contain line breaks or spaces.
	 * @param a_ChannelName The name of the channel. Needs to be unique in your iOS and Android lists (user preference).
	 * @param a_ChannelDescription Description of what the channel is used for. Might be visible by the user via device settings.
	 * */
	public void CreateNotificationChannel(String a_ChannelID, String a_ChannelName, String a_ChannelDescription) {
		// Check if it already exists
		if(this.m_Channel != null) {
			// Only Android O and later set m_Channel, so on older versions this guard never trips
			// and each call replaces m_ChannelID.
			return;
		}
		
		// Save channel ID
		this.m_ChannelID = a_ChannelID;
		// Create channels for newer android devices that requires it
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager l_NotificationManager = (NotificationManager) GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Finish setting up the channel here.
			m_Channel = new NotificationChannel(m_ChannelID, a_ChannelName, NotificationManager.IMPORTANCE_DEFAULT);
			m_Channel.setDescription(a_ChannelDescription);
			m_Channel.enableLights(true);
			m_Channel.setLightColor(f_LedColor);
			m_Channel.enableVibration(true);
			m_Channel.setVibrationPattern(f_VibrationPattern);
			
			// From here on, lights and vibration are settings of the channel; m_Channel marks that
			// it was created.
			l_NotificationManager.createNotificationChannel(m_Channel);
		}
	}
	
	/** 
	 * Schedules a new notification for android
	 * @param a_NotificationID A unique identifier for the notification, it can be used to cancel it (mandatory).
	 * @param a_Title The notification title, might be visible by the user via the device settings or notification display.
	 * @param a_Message The message for the notification description (mandatory).
	 * @param a_SmallIcon The name of the drawable resource to show as a notification small icon (mandatory on Android).
	 * @param a_LargeIcon The name of the drawable resource to show as a notification large icon (optional).
	 * @param a_DelayInSeconds Notification schedule in in seconds (mandatory, 0 for immediate).
	 * */
	public void CreateNotification(int a_NotificationID, String a_Title, String a_Message, String a_SmallIcon, String a_LargeIcon, int a_DelayInSeconds) {
		// m_ChannelID is set only by CreateNotificationChannel, so that method must run first or
		// the builder gets a null channel ID.
		Context l_ApplicationContext = GetContext(); 
		int l_SmallIconId;
		Bitmap l_LargeIconBitmap;
		Resources l_ApplicationResources = l_ApplicationContext.getResources();
		
		// small icon is an id but large icon is a bitmap
		// get the small icon id from the resources
		l_SmallIconId = l_ApplicationResources.getIdentifier(a_SmallIcon, "drawable", l_ApplicationContext.getPackageName());
		Log.d("AndroidPrimitive", "Found a smallIcon with id" + l_SmallIconId);

		// get the large icon bitmap from the resources (none given: id 0)
		int l_LargeIconId = a_LargeIcon == null ? 0 : l_ApplicationResources.getIdentifier(a_LargeIcon, "drawable", l_ApplicationContext.getPackageName());
		// A large icon that is missing or cannot be decoded gives a null bitmap, and the
		// notification is then built without one.
		l_LargeIconBitmap = BitmapFactory.decodeResource(l_ApplicationResources, l_LargeIconId);
		Log.d("AndroidPrimitive", "Found a largeIcon with bitmap" + l_LargeIconBitmap);
		
		// Build notification
		Log.d("AndroidPrimitive", "Trying to build a notification");
		Intent l_LaunchIntent = l_ApplicationContext.getPackageManager().getLaunchIntentForPackage(l_ApplicationContext.getPackageName());
		// Request code 0 with no flags: every notification shares this one tap intent, which opens
		// the app's launcher activity.
		PendingIntent l_ContentIntent = PendingIntent.getActivity(l_ApplicationContext, 0, l_LaunchIntent, 0);
		NotificationCompat.Builder l_NotificationBuilder =
				new NotificationCompat.Builder(l_ApplicationContext, m_ChannelID)
				.setContentTitle(a_Title)
				.setContentText(a_Message)
				.setContentIntent(l_ContentIntent);
		
		// Vibration is taken care of by the channel for newer android devices
		// If the app targets Android 8.0 or later, setting the ringtone and vibrations is ignored
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			l_NotificationBuilder.setVibrate(f_VibrationPattern);
		}
				
		// Set Icons
		if(l_SmallIconId != 0) {
			Log.d("AndroidPrimitive", "Adding small icon");
			l_NotificationBuilder = l_NotificationBuilder.setSmallIcon(l_SmallIconId);
		} else {
			Log.e("AndroidPrimitive", "No small icon found, notification FAILED");
		}
		if(l_LargeIconBitmap != null) {
			Log.d("AndroidPrimitive", "Adding large icon");
			l_NotificationBuilder = l_NotificationBuilder.setLargeIcon(l_LargeIconBitmap);
		}
				
		Log.d("AndroidPrimitive", "Building...");
		Notification l_Notification = l_NotificationBuilder.build();
		Log.d("AndroidPrimitive", " done!");
		
		// Planify it at the current time + delay		
		Log.d("AndroidPrimitive", " Intent creation...");
		Intent notificationIntent = new Intent(l_ApplicationContext, AP_LocalNotifications_Publisher.class);
		notificationIntent.putExtra(AP_LocalNotifications_Publisher.NOTIFICATION_ID, a_NotificationID);
		notificationIntent.putExtra(AP_LocalNotifications_Publisher.NOTIFICATION, l_Notification);
		Log.d("AndroidPrimitive", "done!");

		Log.d("AndroidPrimitive", "Pending intent...");
		// The notification ID doubles as the PendingIntent request code, so scheduling the same ID
		// again cancels the earlier pending intent and replaces it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(l_ApplicationContext, a_NotificationID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Log.d("AndroidPrimitive", "done!");
		// Multiplying by 1000L keeps the math in long, so large delays do not overflow int.
		// ELAPSED_REALTIME counts from boot and does not wake the device.
		long futureInMillis = SystemClock.elapsedRealtime() + a_DelayInSeconds*1000L;
		AlarmManager alarmManager = (AlarmManager)l_ApplicationContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);
		Log.d("AndroidPrimitive", "Scheduled a notification in " + a_DelayInSeconds + " seconds");
	}
	

	/** 
	 * Cancels a scheduled notification
	 * @param a_NotificationID: the unique identifier given to the notification scheduler when creating a new notification
	 **/
	public void CancelNotification(int a_NotificationID) {
		Context l_ApplicationContext = GetContext();
		Intent intent = new Intent(l_ApplicationContext, AP_LocalNotifications_Publisher.class);  
		// Rebuilds an intent with the same target class and request code. Extras are not part of
		// intent matching, so this matches the scheduled intent without them.
		PendingIntent sender = PendingIntent.getBroadcast(l_ApplicationContext, a_NotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) l_ApplicationContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		Log.d("AndroidPrimitive", "Canceled notification with ID " + a_NotificationID);
	}
}
