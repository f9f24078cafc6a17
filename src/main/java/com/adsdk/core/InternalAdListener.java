package com.adsdk.core;

/**
 * The format helpers' internal listener: the mediation units report each ad's events here and the
 * helper overrides what it passes on to the app. Each event does nothing unless overridden.
 */
public class InternalAdListener implements InternalAdListenerBase {

    public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String network,
                           String waterfall, int networkCount, long latency, String creativeId, double revenue) {
    }

    public void onAdLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
    }

    public void onAdDisplayed(String adUnitId, String placement, String adSize, String network, String waterfall,
                              int networkCount, long latency, String creativeId, double revenue) {
    }

    public void onAdDisplayFailed(String adUnitId, String error, String placement, String adSize, String network,
                                  String waterfall, int networkCount, String creativeId, long duration) {
    }

    public void onAdClicked(String adUnitId, String placement, String adSize, String network, String waterfall,
                            int networkCount, String creativeId, double revenue) {
    }

    public void onAdClosed(String adUnitId, String placement, String adSize, String network, String waterfall,
                           int networkCount, long latency, String creativeId, double revenue, long showDuration) {
    }

    public void onAdOpened() {
    }

    /** A banner or MREC expanded. */
    public void onStart() {
    }

    /** A banner or MREC collapsed. */
    public void onStop() {
    }
}
