package com.adsdk.core;

import android.content.Context;

/**
 * One-time set-up at start: the network watch that lets format helpers reload when the connection
 * comes back.
 */
public class AdInitializer {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        NetworkMonitor.getInstance().startMonitoring(context);
    }
}
