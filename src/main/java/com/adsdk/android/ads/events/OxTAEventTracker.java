/*
 * Forwards named events to OxTAPlugin.INSTANCE with the context from OxAdSdkManager, through one
 * lazily created shared tracker, but only while the SDK manager allows these events.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdLog;
import com.adsdk.oxtaplugin.OxTAPlugin;

public class OxTAEventTracker {

    public static volatile OxTAEventTracker taInstance;


    public OxTAEventTracker() {
    }

    public static OxTAEventTracker getInstance() {
        if (taInstance == null) {
            synchronized (OxTAEventTracker.class) {
                if (taInstance == null) {
                    taInstance = new OxTAEventTracker();
                }
            }
        }
        return taInstance;
    }


    public void trackEvent(String eventName, Bundle bundle) {

        try {
            // The flag is read on every call, so a change applies from the next event; a failure
            // reading it is caught along with the rest.
            if (!OxAdSdkManager.getInstance().isLogTaEvent()) {
                return;
            }

            OxTAPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, bundle);

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxTAPlugin:" + e);
        }
    }


}
