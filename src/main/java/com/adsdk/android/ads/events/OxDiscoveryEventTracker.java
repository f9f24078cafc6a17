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
     * Double-checked locking on the volatile field. The public constructor still allows other
     * instances.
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



    /**
     * Sends through AnalyticsEventSender, not the Discovery plugin. Any failure is logged and
     * swallowed.
     */
    public void handlerEventValue(String eventName, Bundle bundle){
        try {
            AdLog.logDebug("onEventTracked eventName = "+ eventName);
            AnalyticsEventSender.send(eventName, bundle);

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }
    }

    /**
     * Passes the SDK manager's context along with the values unchanged. Throwables are logged, not
     * rethrown.
     */
    public void logAdmobImpressionRevenue(String adUnitId, String country, String currency, String adFormat, long micros, int precision, int kind) {
        try {

            OxDiscoveryPlugin.INSTANCE.logAdmobImpressionRevenue(OxAdSdkManager.getInstance().getContext(), adUnitId, country, currency, adFormat, micros, precision, kind);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }

    }
    public void logMaxImpressionRevenue(String adPlatform, double revenue, String adSource, String adSourceId, String adFormat, String user_id, String country, String campaign, String placement, int level) {
        try {
            OxDiscoveryPlugin.INSTANCE.logMaxImpressionRevenue(OxAdSdkManager.getInstance().getContext(),  adPlatform,revenue,  adSource, adSourceId,adFormat, user_id, country, campaign,  placement,  level) ;
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + e);
        }

    }

}
