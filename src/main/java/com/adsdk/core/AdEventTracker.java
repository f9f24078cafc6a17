package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxdiscoveryplugin.OxDiscoveryPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own events, and how often each ad format has been shown since start. An event code
 * for getFrequencyOfEvent is a format flag of AdEventReporter (FLAG_BANNER, FLAG_INTERSTITIAL, ...).
 */
public class AdEventTracker {
    private static final Map<Integer, Integer> frequencies = new ConcurrentHashMap<>();

    /**
     * Fans the event out to each analytics service whose event list holds it, then to the app's
     * AdEventCallback.
     */
    public static void trackEvent(String eventName, Bundle params) {
        OxDiscoveryPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
    }

    static void countEvent(int event) {
        frequencies.merge(event, 1, Integer::sum);
    }

    public static int getFrequencyOfEvent(int event) {
        Integer frequency = frequencies.get(event);
        return frequency == null ? 0 : frequency;
    }
}
