/*
 * Runs the plugin as a game would, as an example rather than a check: it sets the current
 * activity, initializes with a receiver name, reads the hello message, and answers a two-button
 * popup. The output is printed, not asserted.
 */
package com.prilerio.androidprimitive;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the plugin as a Unity game does, and calls it as the game's scripts would:
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Unity's part: the game runs in an activity, and a game object receives the plugin's messages
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidPrimitive.Initialize("PluginReceiver");
        // Runs the posted fragment attach before the plugin is called.
        shadowOf(getMainLooper()).idle();

        System.out.println("HelloWorld().GetMessage() = " + AndroidPrimitive.Instance.HelloWorld().GetMessage());

        AndroidPrimitive.Instance.Popups().DisplayTwoButtonPopup("Save", "Keep your progress?", "Yes", "No");
        // The player presses "No": the game object receives AP_PopupCallback("1")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
