/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the current
 * activity and prints and keeps each message the Java side sends to a Unity game object.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, in the order they were sent. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Delivers to no game object, unlike Unity.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
