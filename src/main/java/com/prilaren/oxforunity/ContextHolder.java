/*
 * Context lookup for the plugin. context() and activity() prefer UnityPlayer.currentActivity and
 * fall back to the static appContext and activity fields when Unity has no current activity.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ContextHolder {
    public static Context appContext;
    public static Activity activity;

    public static Context context() {
        if (UnityPlayer.currentActivity != null  )
            return UnityPlayer.currentActivity;
        return ContextHolder.appContext;
    }

    public static Activity activity() {
        if (UnityPlayer.currentActivity != null)
            return UnityPlayer.currentActivity;
        return ContextHolder.activity;
    }
}
