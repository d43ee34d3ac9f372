// Stand-in for the Unity engine's UnityPlayer, the host that loads this library: it is not rebuilt
// here. It holds the game's activity and logs each message sent to a game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * Nothing here sets it, whereas Unity's player sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
