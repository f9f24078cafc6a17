// Stand-in for Unity's engine bridge (com.unity3d.player.UnityPlayer): the host's current activity
// and the message channel to the game's C# scripts. Unity itself is not rebuilt.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Unity delivers the message to method on gameObject; here it is printed and logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        Log.i("UnityPlayer", line);
    }
}
