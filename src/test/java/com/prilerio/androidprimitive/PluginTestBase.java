/*
 * Base for the plugin tests. It starts an activity, makes it Unity's current activity and then
 * calls Initialize, in that order, because Initialize attaches to whatever activity is current.
 * The game's messages are read back from the plugin's log, not from UnityPlayer, which only
 * prints.
 */
package com.prilerio.androidprimitive;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the plugin as a Unity game does: its activity current, then Initialize. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    private static final String SENT = "[Core Instance] Sending message ";

    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        AndroidPrimitive.Initialize("Game");
        // Lets the fragment transaction that Initialize posts finish before any test runs.
        idle();
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** What the game object has received so far, as "method to Game with result data" */
    protected List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidPrimitive.f_PluginTag)) {
            // Only the plugin's send lines count; the prefix is stripped to leave "method to Game
            // with result data".
            if (item.msg.startsWith(SENT)) {
                messages.add(item.msg.substring(SENT.length()));
            }
        }
        return messages;
    }
}
