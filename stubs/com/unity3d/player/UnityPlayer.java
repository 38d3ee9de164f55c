package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): only the two members that the
 * plugin uses. The game sets currentActivity; UnitySendMessage prints what the game object receives.
 * Left out of the plugin jar, where the game's own UnityPlayer takes its place.
 */
public class UnityPlayer {
    /** The activity that the game runs in */
    public static Activity currentActivity;

    /** Delivers a message to a game object's method, here by printing it */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unlike Unity's, no game object method is invoked; only printed.
        System.out.println("[Unity] " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
