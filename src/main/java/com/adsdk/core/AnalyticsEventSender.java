package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Where the SDK's own events leave it: Firebase and Adjust, then the app's AdEventCallback.
 */
public class AnalyticsEventSender {

    public static void send(String eventName, Bundle params) {
        AnalyticsEvents.trackEventForSdk(eventName, params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
    }

    /**
     * The app's count of days since install, or -1 while the app has given no callback.
     */
    public static int getDaysSinceInstall() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback == null ? -1 : callback.getDayCountSinceInstall();
    }
}
