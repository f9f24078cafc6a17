/*
 * Loads and shows one AppLovin MAX rewarded ad for an ad unit, optionally getting an Amazon APS
 * bid first, and reports each load and show event both to AdEventReporter and to the caller's
 * AdEventCallback. loadAd builds and configures the MaxRewardedAd, then either asks APS and lets
 * apsCallback call startLoad, or calls startLoad directly. startLoad arms a 60-second timeout on
 * the main handler, tokened with this request, which onAdLoaded, onAdLoadFailed and destroyAd
 * cancel. The disabled flag, set in onAdHidden, stops load results from reaching the callback,
 * while reporter events still go out. After each hide the ad is destroyed and reloadAd queues a
 * fresh load unless the unit is on the remote disable list.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.MaxRewardedAdHelper;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxRewardedAdRequest extends AdControllerBase {
    public final Activity activity;
    /**
     * Null until loadAd runs; each loadAd replaces it with the SDK instance for adUnitId, which
     * the callbacks, the delayed show task and the timeout then use.
     */
    public volatile MaxRewardedAd rewardedAd;
    public final String loadPlacement;
    /**
     * Reapplied by applyExtraParameters to every ad loadAd builds; each entry is cast to a String
     * pair, so a non-String key or value fails with ClassCastException, and the map itself must
     * not be null.
     */
    public final HashMap extraParameters;
    public final AdEventCallback callback;
    public final boolean apsEnabled;
    public final boolean autoReload;
    public final MaxRewardedAdHelper helper;
    /**
     * Wall-clock start of the APS bid request, the base for the duration that apsCallback logs.
     */
    public long apsStartTime;
    /**
     * Replaced on each loadAd; it hears of load success, failure or timeout, and reloadAd passes
     * it on again.
     */
    public BaseAdRequest.AdLoadListener listener;
    /**
     * Cleared by showAd and set by onUserRewarded; onAdHidden reads it to decide whether to grant
     * a fallback reward.
     */
    public volatile boolean rewardGranted = false;
    /**
     * Uptime in ms at the last onAdDisplayed, and 0 before the first display; onAdHidden compares
     * it with the uptime at hide.
     */
    public long displayTime = 0;
    /**
     * Wall-clock time of showAd, the base for the on-screen duration sent with close events.
     */
    public long showStartTime;
    /**
     * Placement given to showAd, assigned only when the delayed show task runs; show-time
     * callbacks send it, while load events and reporter calls use loadPlacement.
     */
    public String placement;
    /**
     * Wall-clock start of the MAX load, the base for load latency and for the elapsed time in
     * timeout and display-failure reports.
     */
    public long requestStartTime;
    /**
     * Both outcomes store the APS result on the ad as a local extra parameter and then start the
     * MAX load, so a failed bid still leads to a load, just without a bid; if rewardedAd is null,
     * nothing loads.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps onSuccess");
            AdEventReporter.logApsFinish("rewarded", adUnitId, loadPlacement, null, elapsedSince(apsStartTime), "Failed", loadTag);

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                startLoad();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps onSuccess");
            AdEventReporter.logApsFinish("rewarded", adUnitId, loadPlacement, null, elapsedSince(apsStartTime), "success", loadTag);

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                startLoad();
            }
        }
    };

    /**
     * Handles MAX's events for rewardedAd; each handler reads the waterfall defensively and
     * reports a null name and -1 counts when MAX gives none.
     */
    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoaded, " + adUnitId);
            maxAd = ad;
            // The load listener hears of success before the timeout is cancelled; the ad is kept
            // in maxAd for reportAdInfo.
            if (listener != null) {
                listener.onAdLoaded(MaxRewardedAdRequest.this);
            }
            // Removing every message tokened with this request cancels the pending timeout, so it
            // cannot report a failure after this success.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(MaxRewardedAdRequest.this);
            maxAd = ad;
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoaded, disabled == " + disabled);

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);

            creativeId = ad.getCreativeId();
            AdEventReporter.postAdAdapterLoaded("rewarded", adUnitId, loadPlacement, elapsedSince(requestStartTime), null, ad.getNetworkName(), waterfallName, responseCount, latency, creativeId, ad.getRevenue(), loadTag);
            // The reporter always records the load; the caller's callback is skipped once
            // onAdHidden has set disabled.
            if (callback != null && !disabled) {
                callback.onAdLoaded(adUnitId,loadPlacement, elapsedSince(requestStartTime), null, ad.getNetworkName(), waterfallName, responseCount, latency,
                        creativeId, ad.getRevenue());
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed " + error.getMessage());
            // The timeout is cancelled first, so the listener and the callback get only this
            // failure and not a later timeout as well.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(MaxRewardedAdRequest.this);
            if (listener != null) {
                listener.onAdLoadFailed(MaxRewardedAdRequest.this, error.getMessage());
            }

            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed, disabled == " + disabled);
            AdEventReporter.logAdAdapterFailed("rewarded", adUnitId, loadPlacement, error.getMessage(), elapsedSince(requestStartTime), loadTag);
            // The caller gets MAX's numeric code as a string; for example, code 3 is passed as
            // "3".
            if (callback != null && !disabled)
                callback.onAdLoadFailed(adUnitId, (error.getCode() + ""), error.getMessage(), loadPlacement, elapsedSince(requestStartTime));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Uptime is used rather than wall-clock time, so the 15-second check in onAdHidden
            // does not shift when the device clock is changed.
            displayTime = SystemClock.uptimeMillis();
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            AdEventReporter.postAdAdapterShown("rewarded", adUnitId, loadPlacement, null, ad.getNetworkName(), waterfallName, responseCount, latency, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);
            if (callback != null) {
                callback.onAdDisplayed(adUnitId, placement, null, ad.getNetworkName(), waterfallName, responseCount, latency, ad.getCreativeId(),
                        ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdAdapterShowFailed("rewarded", adUnitId, loadPlacement, null, ad.getNetworkName()
                    , waterfallName, responseCount, ad.getCreativeId(), error.getMessage(), elapsedSince(requestStartTime), loadTag, showTag);
            if (callback != null) {
                callback.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), placement, null,
                        ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), elapsedSince(requestStartTime));
            }
            // With autoReload set, a failed show starts a fresh load through reloadAd, which still
            // checks the remote disable list.
            if (autoReload) {
                reloadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdAdapterClicked("rewarded", adUnitId, loadPlacement, null, ad.getNetworkName()
                    , waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);

            if (callback != null) {
                callback.onAdClicked(adUnitId, placement, null, ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            AdEventReporter.postAdAdapterClose("rewarded", adUnitId, loadPlacement, null, ad.getNetworkName()
                    , waterfallName, responseCount, latency, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime), loadTag, showTag);
            if (callback != null) {
                // No reward was reported: grant one anyway, for Google/AdMob only after 15 seconds on screen
                if (!rewardGranted) {
                    if (!isGoogleNetwork(ad.getNetworkName())) {
                        callback.onAdRewarded(new AdReward(), adUnitId, placement,
                                ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
                    } else {
                        long endTime = SystemClock.uptimeMillis();
                        // Example: displayed at uptime 100000 and hidden at 112000 gives 12000 ms,
                        // under 15000, so no fallback reward is granted; hidden at 116000 it would
                        // be.
                        if ((endTime - displayTime) >= TimeUnit.SECONDS.toMillis(15)) {
                            callback.onAdRewarded(new AdReward(), adUnitId, placement,
                                    ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
                        }
                    }
                }
                // The close is sent after any fallback reward, so the callback sees the reward
                // before the close.
                callback.onAdClosed(adUnitId, placement, null, ad.getNetworkName(),
                        waterfallName, responseCount, latency, ad.getCreativeId(),
                        ad.getRevenue(), elapsedSince(showStartTime));
            }

            // Marks the request disabled so later load results skip the callback, frees the ad and
            // its pending timeout, then queues reloadAd on the main handler to run after this
            // callback returns.
            disabled = true;
            destroyAd();
            MainThreadProvider.getInstance().getMainHandler().post(() -> reloadAd());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Set before anything is reported, so a later onAdHidden skips the fallback reward.
            rewardGranted = true;
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdAdapterGottenCredit("rewarded", adUnitId, loadPlacement, null, ad.getNetworkName()
                    , waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);
            if (callback != null) {
                // Copies MAX's label and amount into the SDK's own AdReward type.
                AdReward adReward = new AdReward();
                adReward.setLabel(reward.getLabel());
                adReward.setAmount(reward.getAmount());
                callback.onAdRewarded(adReward, adUnitId, placement,
                        ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
            }
        }
    };

    public MaxRewardedAdRequest(String adUnitId, Activity activity, String loadPlacement, int layer,
                               HashMap extraParameters, AdEventCallback callback, boolean apsEnabled,
                               boolean autoReload, MaxRewardedAdHelper helper, long loadTag) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.loadPlacement = loadPlacement;
        this.layer = layer;
        this.extraParameters = extraParameters;
        this.callback = callback;
        this.apsEnabled = apsEnabled;
        this.autoReload = autoReload;
        this.helper = helper;
        this.loadTag = loadTag;
    }

    /**
     * Records the show start and clears the reward flag at once, but delays the show by 100 ms on
     * a Handler bound to the calling thread's Looper; placement and the revenue listener are set
     * only then, so impression revenue is logged under this placement.
     */
    public void showAd(final String placement) {
        this.showStartTime = System.currentTimeMillis();
        rewardGranted = false;
        new android.os.Handler().postDelayed(() -> {
            this.placement = placement;
            if (rewardedAd != null) {
                rewardedAd.setRevenueListener(ad -> AdEventReporter.logMaxImpressionRevenue(ad, this.placement));
                rewardedAd.showAd(placement, activity);
            }
        }, 100);
    }

    /**
     * Sends the loaded ad's details to callback.onAdLoaded again without a new load, and does
     * nothing before a load succeeds or after destroyAd clears maxAd; the elapsed time counts from
     * the last request start, so it grows with each call.
     */
    public void reportAdInfo() {
        if (callback != null && maxAd != null) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = (waterfall != null ? waterfall.getName() : null);
            int responseCount = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            callback.onAdLoaded(adUnitId, loadPlacement, elapsedSince(requestStartTime), null, maxAd.getNetworkName(), waterfallName, responseCount, latency,
                    maxAd.getCreativeId(), maxAd.getRevenue());
        }
    }

    /**
     * Destroys the MAX ad, cancels the pending timeout and forgets the loaded ad; rewardedAd
     * itself keeps pointing at the destroyed instance.
     */
    public void destroyAd() {
        if (rewardedAd != null)
            rewardedAd.destroy();
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        maxAd = null;
    }

    public boolean isAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Requires rewardedAd from loadAd, since loadAd() is called on it directly; the timer is armed
     * before the request, so a load that never answers fails after 60 seconds.
     */
    public final void startLoad() {
        this.requestStartTime = System.currentTimeMillis();
        startTimeoutTimer();
        AdEventReporter.logAdAdapterRequest("rewarded", adUnitId, loadPlacement, layer, loadTag);
        rewardedAd.loadAd();
    }

    /**
     * Schedules a failure 60000 ms of uptime from now, tokened with this request so that load
     * callbacks and destroyAd can cancel it; when it fires it destroys the ad and reports, for
     * layer 2, the reason "2_Floor_Timeout" with code "2_9999".
     */
    public final void startTimeoutTimer() {
        MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed Adapter request timeout");
            if (rewardedAd != null) {
                rewardedAd.destroy();
            }
            if (listener != null) {
                listener.onAdLoadFailed(this, layer + "_Floor_Timeout");
            }
            if (this.callback != null && !disabled) {
                this.callback.onAdLoadFailed(adUnitId, layer + "_9999", layer + "_Floor_Timeout",
                        loadPlacement, elapsedSince(requestStartTime));
            }
        }, this, SystemClock.uptimeMillis() + 60000L);
    }

    /**
     * Loads again with the last load listener, unless isIdDisabled matches the remote list of
     * disabled rewarded ids; then it only logs an interrupt and nothing loads.
     */
    public final void reloadAd() {
        AdLog.logDebug("Request MaxRewardedAdHelper reloadAd ");

        String disableIds = OxRemoteConfigHelper.getDisableRVIds();
        AdLog.logDebug("Request DisableRVIds : " + disableIds);
        if (isIdDisabled(disableIds)) {
            AdEventReporter.logListenerInterrupt("rewarded", adUnitId, loadPlacement, "Ad_Request", "Ad Disable ID", loadTag);
            return;
        }
        loadAd(listener);
    }

    /**
     * Case-insensitive substring match, so both "ADMOB" and "google bidding" count, while null or
     * empty names do not.
     */
    public final boolean isGoogleNetwork(String netWorkName) {
        if (TextUtils.isEmpty(netWorkName)) {
            return false;
        }
        return (netWorkName.toLowerCase().contains("google") || netWorkName.toLowerCase().contains("admob"));
    }

    /**
     * Sets up a new ad before any request: listener, extra parameters and debug settings come
     * first, and then the APS bid or the MAX load starts.
     */
    @Override
    public void loadAd(BaseAdRequest.AdLoadListener listener) {
        this.listener = listener;
        helper.adUnitId = adUnitId;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        applyExtraParameters(rewardedAd);
        rewardedAd.setListener(adListener);

        AdViewConfigurer.getInstance().configure(rewardedAd, OxAdSdkManager.getInstance().isDebugEnabled());

        // Turns off MAX's own retries, so a failure reaches onAdLoadFailed and the reload rules
        // here.
        rewardedAd.setExtraParameter("disable_auto_retries", "true");

        // APS is asked only if the APS manager allows a rewarded bid for this activity and the
        // request was built with apsEnabled; the MAX load then waits for apsCallback.
        if (OxApsAdManager.getInstance().shouldLoadApsRewarded(activity) && apsEnabled) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps " + adUnitId + ", Layers" + layer);

            AdEventReporter.logApsRequest("rewarded", adUnitId, loadPlacement, loadTag);
            apsStartTime = System.currentTimeMillis();
            OxApsAdManager.getInstance().loadApsRewardAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            AdLog.logDebug("Request MaxRewardedAdHelper " + adUnitId + ", Layers" + layer);
            startLoad();
        }
    }

    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Affects only the current ad and does nothing before loadAd; unlike entries in
     * extraParameters, it is not reapplied to the next ad that loadAd builds.
     */
    public void setExtraParameter(String key, String value) {
        if (rewardedAd != null)
            rewardedAd.setExtraParameter(key, value);
    }

    public void applyExtraParameters(MaxRewardedAd rewardedAd) {
        if (extraParameters.isEmpty())
            return;
        for (Object o : extraParameters.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry) o;
            rewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
