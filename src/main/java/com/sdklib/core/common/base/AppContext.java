/*
 * Gives the library an application context through the static activity that UnityPlayer holds, so
 * that activity must be set before any call.
 */
package com.sdklib.core.common.base;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The game's application context, taken from the activity that the Unity engine runs in.
 */
public class AppContext {
    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }
}
