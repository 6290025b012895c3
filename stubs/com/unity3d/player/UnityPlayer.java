package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player class: the engine sets the Activity it runs in and receives
 * messages for its game objects, which are kept here ({@link #getSentMessages()}).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> sentMessages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }

    /** Each message as {game object, method, message}. */
    public static synchronized List<String[]> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }
}
