/*
 * Forwards revenue reports, events and attribution queries to OxAdjustPlugin.INSTANCE through one
 * lazily created shared tracker. Each method logs a debug line, then calls the plugin inside a
 * catch of Throwable. Any failure, including Errors such as NoClassDefFoundError, is therefore
 * logged and never reaches the caller. The tracker holds no state of its own. The attribution
 * getters return null whenever the plugin call fails, so callers must handle null.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.core.AdLog;
import com.adsdk.oxadjustplugin.OxAdjustPlugin;

public class OxAdjustEventTracker {
    public static volatile OxAdjustEventTracker adjustInstance;


    public OxAdjustEventTracker() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the synchronized block see
     * a fully built instance, and the inner null check stops two racing threads from each creating
     * one.
     */
    public static OxAdjustEventTracker getInstance() {
        if (adjustInstance == null) {
            synchronized (OxAdjustEventTracker.class) {
                if (adjustInstance == null) {
                    adjustInstance = new OxAdjustEventTracker();
                }
            }
        }
        return adjustInstance;
    }

    /**
     * sourceType and bundle reach the plugin unchanged; this class does not inspect them.
     */
    public void trackAdRevenue(String sourceType, Bundle bundle) {
        AdLog.logDebug("trackAdRevenue");
        try {

            OxAdjustPlugin.INSTANCE.trackAdRevenue(sourceType, bundle);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + e);
        }
    }

    public void trackEvent(String eventName, Bundle params) {
        AdLog.logDebug("trackEvent eventName : "+eventName);
        try {
            OxAdjustPlugin.INSTANCE.trackEvent(eventName, params);

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + e);
        }

    }


    public String getAdidByAttribution() {
        AdLog.logDebug("getAdidByAttribution");
        try {
           return OxAdjustPlugin.INSTANCE.getAdidByAttribution();

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + e);
            return null;
        }

    }

    public String getNetworkByAttribution() {
        AdLog.logDebug("getNetworkByAttribution");
        try {
            return OxAdjustPlugin.INSTANCE.getNetworkByAttribution();

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + e);
            return null;
        }

    }

    public String getCampaignByAttribution() {
        AdLog.logDebug("getCampaignByAttribution");
        try {
            return OxAdjustPlugin.INSTANCE.getCampaignByAttribution();

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + e);
            return null;
        }

    }


}
