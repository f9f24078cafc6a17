/*
 * Default methods that start or close a full-screen ad helper screen for a tag, doing nothing when
 * the context is null. Starting launches FullScreenAdHelperActivity with the tag as an extra.
 * Closing sends a broadcast with a fixed action rather than addressing the activity directly.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

public interface FullScreenHelper {
    default void finishHelperActivity(Context context, String tag) {
        if (context == null) {
            return;
        }
        AdLog.logDebugWithTag(tag, "finish fullscreen ad helper activity.");
        context.sendBroadcast(new Intent("com.prilaren.intent.ACTION_FINISH"));
    }

    default void startHelperActivity(Context context, String tag) {
        if (context == null) {
            return;
        }
        AdLog.logDebugWithTag(tag, "start fullscreen ad helper activity.");
        Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
        intent.putExtra("tag", tag);
        SafeAppABridge.safeStartActivity(context, intent);
    }
}
