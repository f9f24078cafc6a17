package com.adsdk.core;

/**
 * The format helpers' internal listener: the mediation units report each ad's events here and the
 * helper overrides what it passes on to the app. Each event does nothing unless overridden. The
 * units call some events under a second name, which hands on to the first.
 */
public class AdEventReporter2 implements InternalAdListenerBase {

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

    public final void trackAdRevenue(String adUnitId, String placement, long duration, String adSize, String network,
                                     String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        onAdLoaded(adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    public final void reportAdLoaded(String adUnitId, String placement, long duration, String adSize, String network,
                                     String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        onAdLoaded(adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    public final void trackAdEvent(String adUnitId, String errorCode, String error, String placement, long duration) {
        onAdLoadFailed(adUnitId, errorCode, error, placement, duration);
    }

    public final void reportAdLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
        onAdLoadFailed(adUnitId, errorCode, error, placement, duration);
    }

    public final void trackAdImpression(String adUnitId, String placement, String adSize, String network, String waterfall,
                                        int networkCount, long latency, String creativeId, double revenue) {
        onAdDisplayed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    public final void reportAdShow(String adUnitId, String placement, String adSize, String network, String waterfall,
                                   int networkCount, long latency, String creativeId, double revenue) {
        onAdDisplayed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    public final void trackAdShow(String adUnitId, String error, String placement, String adSize, String network,
                                  String waterfall, int networkCount, String creativeId, long duration) {
        onAdDisplayFailed(adUnitId, error, placement, adSize, network, waterfall, networkCount, creativeId, duration);
    }

    public final void trackAdFailure(String adUnitId, String placement, String adSize, String network, String waterfall,
                                     int networkCount, String creativeId, double revenue) {
        onAdClicked(adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue);
    }

    public final void reportAdClick(String adUnitId, String placement, String adSize, String network, String waterfall,
                                    int networkCount, String creativeId, double revenue) {
        onAdClicked(adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue);
    }

    public final void trackAdImpressionDetailed(String adUnitId, String placement, String adSize, String network,
                                                String waterfall, int networkCount, long latency, String creativeId,
                                                double revenue, long showDuration) {
        onAdClosed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration);
    }

    public final void onAdHidden(String adUnitId, String placement, String adSize, String network, String waterfall,
                                 int networkCount, long latency, String creativeId, double revenue, long showDuration) {
        onAdClosed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration);
    }

    public final void reportAdClose(String adUnitId, String placement, String adSize, String network, String waterfall,
                                    int networkCount, long latency, String creativeId, double revenue, long showDuration) {
        onAdClosed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration);
    }
}
