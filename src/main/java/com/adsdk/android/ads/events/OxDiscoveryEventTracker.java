/*
 * Routes analytics events and ad impression revenue through one lazily created shared tracker.
 * handleEventValue hands events to AnalyticsEventSender rather than to OxDiscoveryPlugin. The two
 * revenue methods call OxDiscoveryPlugin.INSTANCE with the context from OxAdSdkManager. Every call
 * sits in a catch of Throwable that logs the error, so a missing or failing backend never
 * propagates to the caller.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdLog;
import com.adsdk.core.AnalyticsEventSender;
import com.adsdk.oxdiscoveryplugin.OxDiscoveryPlugin;

/**
 * Prilaren Discovery  Event Tracker
 */
public class OxDiscoveryEventTracker {
    public static volatile OxDiscoveryEventTracker discoveryInstance;


    public OxDiscoveryEventTracker() {
    }

    /**
     * Same double-checked locking on a volatile field as the other trackers; the synchronized
     * block runs only while no instance exists yet.
     */
    public static OxDiscoveryEventTracker getInstance() {
        if (discoveryInstance == null) {
            synchronized (OxDiscoveryEventTracker.class) {
                if (discoveryInstance == null) {
                    discoveryInstance = new OxDiscoveryEventTracker();
                }
            }
        }
        return discoveryInstance;
    }



    public void handleEventValue(String eventName, Bundle bundle){
        try {
            AdLog.logDebug("onEventTracked eventName = "+ eventName);
            AnalyticsEventSender.send(eventName, bundle);

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }
    }

    /**
     * Passes the SDK manager's context along with the values, each in the parameter of
     * OxAdValueUtils that reads it. Throwables are logged, not rethrown.
     */
    public void logAdmobImpressionRevenue(String placement, String adUnitId, String adFormat, String networkName, long micros, int precision, int coreLevel) {
        try {

            OxDiscoveryPlugin.INSTANCE.logAdmobImpressionRevenue(OxAdSdkManager.getInstance().getContext(), placement, adUnitId, adFormat, networkName, micros, precision, coreLevel);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }

    }
    /**
     * Takes revenue as a double plus country, network placement, creative and ad placement fields,
     * and passes them to the plugin in the order received. Swapping two of the many String
     * parameters would therefore go unnoticed at compile time.
     */
    public void logMaxImpressionRevenue(String placement, double revenue, String country, String adUnitId, String networkName, String networkPlacement, String creativeId, String adPlacement, String adFormat, int coreLevel) {
        try {
            OxDiscoveryPlugin.INSTANCE.logMaxImpressionRevenue(OxAdSdkManager.getInstance().getContext(), placement, revenue, country, adUnitId, networkName, networkPlacement, creativeId, adPlacement, adFormat, coreLevel);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }

    }

}
