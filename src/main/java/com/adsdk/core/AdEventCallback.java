/*
 * Routes listener callbacks to a second set of methods meant for overriding. Each onAd method here
 * is final and does nothing but forward every argument, unchanged and in the same order, to its
 * shorter-named counterpart, whose body is empty. A subclass therefore reacts to events by
 * overriding onLoaded, onLoadFailed, onDisplayed, onDisplayFailed, onClicked, onClosed or
 * onUserRewarded, never the onAd methods themselves.
 */
package com.adsdk.core;

import com.adsdk.android.ads.rewarded.AdReward;

/**
 * The rewarded helpers' internal listener: the events of InternalAdListener under the names the
 * rewarded helper overrides, and the reward.
 */
public class AdEventCallback extends InternalAdListener {

    /**
     * Every hook has an empty body, so a subclass that overrides none of them ignores every event,
     * and a subclass that overrides one hook sees only that event.
     */
    public void onLoaded(String adUnitId, String placement, long duration, String adSize, String network,
                         String waterfall, int networkCount, long latency, String creativeId, double revenue) {
    }

    public void onLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
    }

    public void onDisplayed(String adUnitId, String placement, String adSize, String network, String waterfall,
                            int networkCount, long latency, String creativeId, double revenue) {
    }

    public void onDisplayFailed(String adUnitId, String error, String placement, String adSize, String network,
                                String waterfall, int networkCount, String creativeId, long duration) {
    }

    public void onClicked(String adUnitId, String placement, String adSize, String network, String waterfall,
                          int networkCount, String creativeId, double revenue) {
    }

    public void onClosed(String adUnitId, String placement, String adSize, String network, String waterfall,
                         int networkCount, long latency, String creativeId, double revenue, long showDuration) {
    }

    /**
     * The reward object is passed through exactly as the caller built it. This hook is the only
     * one that takes a reward, and it has no placement-independent variant.
     */
    public void onUserRewarded(AdReward reward, String adUnitId, String placement, String network, String waterfall,
                               int networkCount, String creativeId, double revenue) {
    }

    /**
     * Marked final, so a subclass cannot replace the forwarding. A subclass that declares
     * onAdLoaded fails to compile and must override onLoaded instead.
     */
    @Override
    public final void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String network,
                                 String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        onLoaded(adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
        onLoadFailed(adUnitId, errorCode, error, placement, duration);
    }

    @Override
    public final void onAdDisplayed(String adUnitId, String placement, String adSize, String network, String waterfall,
                                    int networkCount, long latency, String creativeId, double revenue) {
        onDisplayed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }

    /**
     * duration stays last here, after creativeId, as it does in onDisplayFailed. The argument
     * positions match exactly, so each value reaches the hook's parameter of the same name.
     */
    @Override
    public final void onAdDisplayFailed(String adUnitId, String error, String placement, String adSize, String network,
                                        String waterfall, int networkCount, String creativeId, long duration) {
        onDisplayFailed(adUnitId, error, placement, adSize, network, waterfall, networkCount, creativeId, duration);
    }

    @Override
    public final void onAdClicked(String adUnitId, String placement, String adSize, String network, String waterfall,
                                  int networkCount, String creativeId, double revenue) {
        onClicked(adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue);
    }

    /**
     * showDuration is the last argument here and also the last parameter of onClosed, so it lands
     * in the same position.
     */
    @Override
    public final void onAdClosed(String adUnitId, String placement, String adSize, String network, String waterfall,
                                 int networkCount, long latency, String creativeId, double revenue, long showDuration) {
        onClosed(adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration);
    }

    public final void onAdRewarded(AdReward reward, String adUnitId, String placement, String network, String waterfall,
                                   int networkCount, String creativeId, double revenue) {
        onUserRewarded(reward, adUnitId, placement, network, waterfall, networkCount, creativeId, revenue);
    }
}
