/*
 * Sends named events with a Bundle to OxFBPlugin.INSTANCE, adding the context from OxAdSdkManager,
 * through one lazily created shared tracker.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdLog;
import com.adsdk.oxfbplugin.OxFBPlugin;

public class OxFBEventTracker {
    public static volatile OxFBEventTracker fbInstance;


    public OxFBEventTracker() {
    }

    public static OxFBEventTracker getInstance() {
        if (fbInstance == null) {
            synchronized (OxFBEventTracker.class) {
                if (fbInstance == null) {
                    fbInstance = new OxFBEventTracker();
                }
            }
        }
        return fbInstance;
    }

    /**
     * Any Throwable from the plugin or from fetching the context is logged and swallowed, so
     * callers never see a failure.
     */
    public void trackEvent(String eventName, Bundle bundle) {
        try {
            OxFBPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, bundle);
        }catch (Throwable e) {
            AdLog.logError("Internal error in OxFBPlugin, Error: " + e);
        }
    }
}
