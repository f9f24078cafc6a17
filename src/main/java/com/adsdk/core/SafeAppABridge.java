/*
 * Starts an activity from the given context, and does nothing when the intent is null.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.Intent;

/**
 * Activity starts routed through one place.
 */
public class SafeAppABridge {
    public static void safeStartActivity(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
