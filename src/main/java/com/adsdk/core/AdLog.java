package com.adsdk.core;

import android.util.Log;

/**
 * The SDK's logcat output under the tag "OxAdSdk" unless a tag is given. Debug lines are written
 * only while debug is on; warnings and errors always are.
 */
public class AdLog {
    private static final String TAG = "OxAdSdk";
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logDebug(String message) {
        logDebug(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logDebugWithTag(String tag, String message) {
        logDebug(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
