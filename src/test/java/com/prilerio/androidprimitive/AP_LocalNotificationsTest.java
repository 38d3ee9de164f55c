/*
 * Tests channel creation, alarm scheduling and posting for local notifications under Robolectric.
 * Each test uses the activity's NotificationManager, the shadowed AlarmManager and a launcher
 * activity registered in setup. CreateNotification only schedules an alarm. fireAlarms stands in
 * for the system by sending each scheduled PendingIntent, whose broadcast then posts the
 * notification, and the test checks that notification by its identifier.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class AP_LocalNotificationsTest extends PluginTestBase {
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;
    private ComponentName launcher;

    @Before
    public void registerTheGame() {
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The game's launcher activity, as its manifest declares it
        launcher = new ComponentName(activity.getPackageName(), "com.company.game.UnityPlayerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    private AP_LocalNotifications local() {
        return AndroidPrimitive.Instance.LocalNotifications();
    }

    /** Fires every scheduled alarm as AlarmManager does when its time comes */
    private void fireAlarms() throws PendingIntent.CanceledException {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Canceled alarms are no longer in the list, so only live ones are sent.
            alarm.operation.send();
        }
        // The broadcasts that the sends queue are delivered on the main looper, so the
        // notifications are posted only after this idle.
        idle();
    }

    @Test
    public void aChannelIsCreatedOnce() {
        local().CreateNotificationChannel("news", "News", "What is new");
        local().CreateNotificationChannel("other", "Other", "Another channel");

        // The second call, made with another id, creates nothing, so only one channel exists
        // whatever ids are passed later.
        assertEquals(1, notifications.getNotificationChannels().size());
        NotificationChannel channel = notifications.getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("What is new", channel.getDescription());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.WHITE, channel.getLightColor());
        assertArrayEquals(new long[] {200, 200, 200}, channel.getVibrationPattern());
    }

    @Test
    public void aScheduledNotificationIsPostedWhenItsAlarmFires() throws Exception {
        local().CreateNotificationChannel("news", "News", "What is new");
        // Robolectric's clock does not move on its own, so this reading matches the plugin's.
        long now = SystemClock.elapsedRealtime();
        local().CreateNotification(7, "Title", "Come back", "game_icon", "game_icon", 60);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // A delay of 60 seconds becomes an ELAPSED_REALTIME trigger at now + 60000 ms.
        assertEquals(now + 60000, alarm.triggerAtTime);
        // Scheduling alone posts nothing.
        assertNull(shadowOf(notifications).getNotification(7));

        fireAlarms();
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", posted.getChannelId());
        // The small icon is resolved by its drawable name in the game's package.
        assertEquals(activity.getResources().getIdentifier("game_icon", "drawable", activity.getPackageName()),
                posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(launcher, tap.getComponent());
    }

    @Test
    public void aCanceledNotificationIsNotPosted() throws Exception {
        local().CreateNotificationChannel("news", "News", "What is new");
        local().CreateNotification(1, "One", "First", "game_icon", "game_icon", 10);
        local().CreateNotification(2, "Two", "Second", "game_icon", "game_icon", 20);
        // Cancelling removes alarm 1 before it fires, so only notification 2 is posted.
        local().CancelNotification(1);

        fireAlarms();
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("Second", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anUnknownSmallIconIsLoggedAndTheNotificationStillBuilt() {
        local().CreateNotificationChannel("news", "News", "What is new");
        // An icon name that no drawable matches is logged as an error, but the alarm is still
        // scheduled.
        local().CreateNotification(3, "Title", "No icon", "missing_icon", "missing_icon", 5);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidPrimitive.f_PluginTag)) {
            // The match is on the exact text and on ERROR level.
            logged |= item.type == Log.ERROR && item.msg.equals("No small icon found, notification FAILED");
        }
        assertTrue(logged);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aNotificationWithoutLargeIconIsPosted() throws Exception {
        local().CreateNotificationChannel("news", "News", "What is new");
        // A null large-icon name and a delay of 0 still give a posted notification, with no large
        // icon.
        local().CreateNotification(4, "Title", "Plain", "game_icon", null, 0);

        fireAlarms();
        Notification posted = shadowOf(notifications).getNotification(4);
        assertEquals("Plain", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNull(posted.getLargeIcon());
    }
}
