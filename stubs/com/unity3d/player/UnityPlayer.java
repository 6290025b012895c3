package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class: the engine sets the Activity it runs in.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
