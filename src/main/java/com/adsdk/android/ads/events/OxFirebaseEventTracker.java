/*
 * Forwards Firebase ID reads, user properties, ad impressions and events to
 * OxFirebasePlugin.INSTANCE, each with the context from OxAdSdkManager, through one lazily created
 * shared tracker. Failures are logged rather than thrown.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.core.AdLog;
import com.prilaren.firebase.plugin.OxFirebasePlugin;

public class OxFirebaseEventTracker {
    public static volatile OxFirebaseEventTracker firebaseInstance;

    public OxFirebaseEventTracker() {
    }

    public static OxFirebaseEventTracker getInstance() {
        if (firebaseInstance == null) {
            synchronized (OxFirebaseEventTracker.class) {
                if (firebaseInstance == null) {
                    firebaseInstance = new OxFirebaseEventTracker();
                }
            }
        }
        return firebaseInstance;
    }


    /**
     * Returns an empty string instead of null when the plugin throws an Exception; Errors are not
     * caught here and reach the caller.
     */
    public String getFirebaseId() {
        try {
            return OxFirebasePlugin.INSTANCE.getFirebaseId(OxAdSdkManager.getInstance().getContext());
        } catch (Exception e) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
        return "";
    }

    public void setUserProperty(String key, String value) {
        try {
            OxFirebasePlugin.INSTANCE.setUserProperty(OxAdSdkManager.getInstance().getContext(), key, value);
        } catch (Exception e) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }


    public void logFirebaseAdImp(Bundle bundle) {
        try {
            OxFirebasePlugin.INSTANCE.logFirebaseAdImp(OxAdSdkManager.getInstance().getContext(), bundle);
        } catch (Exception e) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    /**
     * Unlike the other methods here, this catches Throwable, so Errors from the plugin are
     * swallowed too.
     */
    public void trackEvent(String eventName, Bundle bundle) {

        try {

            OxFirebasePlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, bundle);

        } catch (Throwable e) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }



    /**
     * Runs checkPropAdId on KeywordsAndUserPropertiesManager before sending; if that throws an
     * Exception, the event is dropped. This catch only ever sees failures from that check, because
     * trackEvent already swallows its own.
     */
    public void logEventWithUserProperties(String eventName, Bundle bundle) {
        try {
            KeywordsAndUserPropertiesManager.getInstance().checkPropAdId();

            trackEvent(eventName, bundle);

        } catch (Exception e) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }
}
