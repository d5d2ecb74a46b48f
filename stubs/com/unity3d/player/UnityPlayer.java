/*
 * Stand-in for Unity's UnityPlayer, the host that loads these plug-ins and that no registry
 * serves. It holds the activity that the plug-ins start theirs from, and in place of sending a
 * message to a game object it prints the message and keeps it, in order, for whoever plays
 * Unity's part.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "gameObject.method(message)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
