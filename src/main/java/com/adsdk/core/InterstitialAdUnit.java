/*
 * Wraps one interstitial request for one ad unit and layer, reporting each lifecycle step to
 * AdEventReporter, the event reporter and the load listener. loadAd builds a fresh interstitial
 * with the extra parameters. It then either waits for an APS bid, whose success and failure both
 * continue into loadInterstitial, or calls loadInterstitial at once. loadInterstitial arms a
 * 60-second timeout on the shared main handler under this unit as token, and a load success or
 * failure removes it. After the ad is hidden the unit sets disabled, destroys the ad and queues a
 * reload through the same path.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterstitialAdUnit extends AdUnit {
    /**
     * May be null, and every use checks it. Load results reach it only while disabled is false;
     * display, click and close events reach it regardless.
     */
    public final InternalAdListener eventReporter;
    public final Activity activity;
    /**
     * When true, a display failure destroys the ad and starts a new request through reloadAd.
     */
    public final boolean reloadOnDisplayFailure;
    public final String adPlacement;
    public final boolean apsEnabled;
    /**
     * Applied to every new interstitial in loadAd; applyExtraParameters reads it without a null
     * check, so it must be non-null.
     */
    public final HashMap extraParameters;
    /**
     * Set when the delayed show runs. Revenue, display, click and close reports use it, while load
     * reports keep adPlacement.
     */
    public String showPlacement;
    public MaxInterstitialAd interstitialAd;
    /**
     * Kept from loadAd so reloadAd can pass the same listener to later loads.
     */
    public BaseAdRequest.AdLoadListener loadListener;
    public long apsStartTime;
    /**
     * Reset by every loadInterstitial, so load, failure and timeout durations cover only the
     * interstitial request, not the APS wait before it.
     */
    public long requestStartTime;
    /**
     * Set when show is called, before the 100 ms delay, so close durations include that delay.
     */
    public long showStartTime;

    public InterstitialAdUnit(String adUnitId, Activity activity, String placement, int layer, HashMap extraParameters, InternalAdListener eventReporter, boolean apsEnabled, boolean reloadOnDisplayFailure, long adRequestStartTime) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.adPlacement = placement;
        this.layer = layer;
        this.extraParameters = extraParameters;
        this.eventReporter = eventReporter;
        this.apsEnabled = apsEnabled;
        this.reloadOnDisplayFailure = reloadOnDisplayFailure;
        // loadTag comes from the caller, so every event of this request shares the same
        // start time.
        this.loadTag = adRequestStartTime;
    }

    @Override
    public void show(String placement) {
        // The start time is taken now, but the show runs 100 ms later on a Handler bound to the
        // calling thread's looper, so the caller needs a looper. If no interstitial exists by
        // then, nothing is shown and nothing is reported.
        this.showStartTime = System.currentTimeMillis();
        (new Handler()).postDelayed(() -> {
            this.showPlacement = placement;
            MaxInterstitialAd interstitial = this.interstitialAd;
            if (interstitial != null) {
                // The revenue listener reads showPlacement when each impression's revenue arrives.
                interstitial.setRevenueListener(ad -> {
                    AdEventReporter.logMaxImpressionRevenue(ad, this.showPlacement);
                });
                interstitial.showAd(placement, this.activity);
            }

        }, 100L);
    }

    @Override
    public void reportLoaded() {
        // Replays the load event for the cached ad, with a null waterfall name and -1 counts when
        // there is no waterfall. The duration is measured up to now, not up to the original load.
        if (this.eventReporter != null && this.maxAd != null) {
            MaxAdWaterfallInfo waterfall = this.maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1L;
            this.eventReporter.onAdLoaded(this.adUnitId, this.adPlacement, this.elapsedSince(this.requestStartTime), null, this.maxAd.getNetworkName(), waterfallName, responseCount, latencyMillis, this.maxAd.getCreativeId(), this.maxAd.getRevenue());
        }

    }

    @Override
    public void destroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }

        // Clears this unit's pending messages on the shared main handler, including the load timeout.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        // With maxAd cleared, reportLoaded does nothing until the next successful load.
        this.maxAd = null;
    }

    @Override
    public boolean isLoaded() {
        // True only when an interstitial object exists and the SDK reports it ready.
        return this.interstitialAd != null && this.interstitialAd.isReady();
    }

    @Override
    public void setExtraParameter(String key, String value) {
        // Applies only to the current interstitial. loadAd builds a new one that receives only
        // extraParameters, so a value set here does not survive a reload.
        if (this.interstitialAd != null) {
            this.interstitialAd.setExtraParameter(key, value);
        }
    }

    /**
     * The timeout is posted before loadAd, so a load result that clears this unit's messages on the
     * main handler also cancels it.
     */
    public final void loadInterstitial() {
        this.requestStartTime = System.currentTimeMillis();
        this.scheduleTimeout();
        this.interstitialAd.loadAd();
    }

    // fails the request if no load result arrives within 60 seconds
    public final void scheduleTimeout() {
        // After 60000 ms with no result, it destroys the ad and reports
        // "<layer>_Floor_Timeout", e.g. 3 gives "3_Floor_Timeout". The tracked code is
        // "<layer>_9999".
        MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> {
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoadFailed Adapter request timeout");
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
            }

            if (this.loadListener != null) {
                this.loadListener.onAdLoadFailed(this, this.layer + "_" + "Floor_Timeout");
            }

            // The load listener hears about the timeout even when disabled is set; the event
            // reporter does not.
            if (this.eventReporter != null && !this.disabled) {
                this.eventReporter.onAdLoadFailed(this.adUnitId, this.layer + "_9999", this.layer + "_" + "Floor_Timeout", this.adPlacement, this.elapsedSince(this.requestStartTime));
            }

        }, this, SystemClock.uptimeMillis() + 60000L);
    }

    public final void reloadAd() {
        AdLog.logDebug("Request MaxInterstitialAdHelper reloadAd");
        String disableInterIds = OxRemoteConfigHelper.getDisableInterIds();
        AdLog.logDebug("Request DisableInterIds : " + disableInterIds);
        // A unit whose ID matches the remote-config disable list only logs an interrupt and loads
        // nothing. Otherwise it reloads with the listener from the previous loadAd.
        if (this.isIdDisabled(disableInterIds)) {
            AdEventReporter.logListenerInterrupt("interstitial", this.adUnitId, this.adPlacement, "Ad_Request", "Ad Disable ID", this.loadTag);
        } else {
            this.loadAd(this.loadListener);
        }
    }

    /**
     * Every event is logged through AdEventReporter with loadTag, and display, click and close
     * also carry showTag.
     */
    public final MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoaded, " + adUnitId);
            // maxAd is set before the listener runs, so the listener and a later reportLoaded both
            // see this ad.
            maxAd = ad;
            if (loadListener != null) {
                loadListener.onAdLoaded(InterstitialAdUnit.this);
            }
            // Cancels the timeout, along with this unit's other pending main-handler messages.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(InterstitialAdUnit.this);
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoaded, isCloseReload == " + disabled);
            // Without a waterfall the name is null and the response count and latency are -1; the
            // other callbacks use the same fallback.
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
            int responseCount = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
            long latencyMillis = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;
            creativeId = ad.getCreativeId();
            AdEventReporter.postAdAdapterLoaded("interstitial", adUnitId, adPlacement, elapsedSince(requestStartTime), null, ad.getNetworkName(), waterfallName, responseCount, latencyMillis, creativeId, ad.getRevenue(), loadTag);
            if (eventReporter != null && !disabled) {
                eventReporter.onAdLoaded(adUnitId, adPlacement, elapsedSince(requestStartTime), null, ad.getNetworkName(), waterfallName, responseCount, latencyMillis, creativeId, ad.getRevenue());
            }

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoadFailed " + error.getMessage() + adUnitId);
            // Cancels the pending timeout first, so it does not report a second failure after this
            // one.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(InterstitialAdUnit.this);
            AdEventReporter.logAdAdapterFailed("interstitial", adUnitId, adPlacement, error.getMessage(), elapsedSince(requestStartTime), loadTag);
            if (loadListener != null) {
                loadListener.onAdLoadFailed(InterstitialAdUnit.this, error.getMessage());
            }

            if (eventReporter != null && !disabled) {
                // The event reporter gets the SDK's numeric code as a string; the load listener
                // gets only the message.
                eventReporter.onAdLoadFailed(adUnitId, error.getCode() + "", error.getMessage(), adPlacement, elapsedSince(requestStartTime));
            }

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String adWaterfallInfoName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
            int adWaterfallInfoNetWorkResp = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;

            AdEventReporter.postAdAdapterShowFailed("interstitial", adUnitId, adPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, ad.getCreativeId(), error.getMessage(), elapsedSince(requestStartTime), loadTag, showTag);
            if (eventReporter != null) {
                eventReporter.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), showPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, ad.getCreativeId(), elapsedSince(requestStartTime));
            }

            // A display failure does not reach the load listener. With reloadOnDisplayFailure the
            // old ad is destroyed and reloadAd starts a new request, which the disable list can
            // still block.
            if (reloadOnDisplayFailure) {
                interstitialAd.destroy();
                reloadAd();
            }

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String adWaterfallInfoName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
            int adWaterfallInfoNetWorkResp = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
            AdEventReporter.postAdAdapterClicked("interstitial", adUnitId, adPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);
            if (eventReporter != null) {
                eventReporter.onAdClicked(adUnitId, showPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, ad.getCreativeId(), ad.getRevenue());
            }

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String adWaterfallInfoName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
            int adWaterfallInfoNetWorkResponse = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
            long adWaterfallInfoLatencyMillis = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;
            AdEventReporter.postAdAdapterShown("interstitial", adUnitId, adPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResponse, adWaterfallInfoLatencyMillis, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);
            if (eventReporter != null) {
                eventReporter.onAdDisplayed(adUnitId, showPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResponse, adWaterfallInfoLatencyMillis, ad.getCreativeId(), ad.getRevenue());
            }

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String adWaterfallInfoName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
            int adWaterfallInfoNetWorkResp = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
            long adWaterfallInfoLatencyMillis = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;
            AdEventReporter.postAdAdapterClose("interstitial", adUnitId, adPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, adWaterfallInfoLatencyMillis, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime), loadTag, showTag);
            if (eventReporter != null) {
                eventReporter.onAdClosed(adUnitId, showPlacement, null, ad.getNetworkName(), adWaterfallInfoName, adWaterfallInfoNetWorkResp, adWaterfallInfoLatencyMillis, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime));
            }

            // Setting disabled before the reload keeps that reload's load results out of the event
            // reporter. destroy also clears this unit's pending main-handler messages and maxAd.
            disabled = true;
            destroy();
            // Posted rather than run inline, so the new request starts after this callback
            // returns.
            MainThreadProvider.getInstance().getMainHandler().post(() -> {
                reloadAd();
            });
        }
    };

    /**
     * Wall-clock milliseconds since startTime; a start time that was never set (0) yields the
     * whole epoch time.
     */
    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void loadAd(BaseAdRequest.AdLoadListener loadListener) {
        // Each call replaces interstitialAd with a new instance. The close and display-failure
        // paths destroy the old one before calling reloadAd.
        AdEventReporter.logAdAdapterRequest("interstitial", this.adUnitId, this.adPlacement, this.layer, this.loadTag);
        this.loadListener = loadListener;
        this.interstitialAd = new MaxInterstitialAd(this.adUnitId, this.activity);
        this.applyExtraParameters(this.interstitialAd);
        this.interstitialAd.setListener(this.maxAdListener);
        AdViewConfigurer.getInstance().configure(this.interstitialAd, OxAdSdkManager.getInstance().isDebugEnabled());
        // Automatic retries are turned off, so a failure is reported to the listener instead of
        // being retried inside the SDK.
        this.interstitialAd.setExtraParameter("disable_auto_retries", "true");
        // APS runs only when the manager allows it for this activity and the unit was built with
        // apsEnabled. Its duration is timed separately through apsStartTime.
        if (OxApsAdManager.getInstance().shouldLoadApsInterstitial(this.activity) && this.apsEnabled) {
            AdLog.logDebug("Request MaxInterstitialAdHelper Aps " + this.adUnitId + ", Layers" + this.layer);
            this.apsStartTime = System.currentTimeMillis();
            AdEventReporter.logApsRequest("interstitial", this.adUnitId, this.adPlacement, this.loadTag);
            OxApsAdManager.getInstance().loadApsInterstitialAd(OxAdSdkManager.getInstance().getContext(), this.apsCallback);
        } else {
            AdLog.logDebug("Request MaxInterstitialAdHelper " + this.adUnitId + ", Layers" + this.layer);
            this.loadInterstitial();
        }

    }

    /**
     * Both outcomes attach the bid result or the error as a local extra parameter and then start
     * the interstitial load. If the interstitial is gone, nothing loads and no timeout is armed.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            AdLog.logDebug("Request MaxInterstitialAdHelper Aps onFailure");
            // A null error is logged with a fixed message, but null is still passed on as the
            // extra parameter value.
            String errorMessage = error != null ? error.toString() : "Aps Error Is Null";
            AdEventReporter.logApsFinish("interstitial", adUnitId, adPlacement, errorMessage, elapsedSince(apsStartTime), "Failed", loadTag);
            if (interstitialAd != null) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                loadInterstitial();
            }

        }

        @Override
        public void onSuccess(Object response) {
            AdLog.logDebug("Request MaxInterstitialAdHelper Aps onSuccess");
            AdEventReporter.logApsFinish("interstitial", adUnitId, adPlacement, null, elapsedSince(apsStartTime), "success", loadTag);
            if (interstitialAd != null) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                loadInterstitial();
            }

        }
    };

    /**
     * Copies every entry onto the ad. Keys and values are cast to String, so a non-string entry
     * throws ClassCastException.
     */
    public void applyExtraParameters(MaxInterstitialAd ad) {
        if (!this.extraParameters.isEmpty()) {
            Iterator iterator = this.extraParameters.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                ad.setExtraParameter((String)entry.getKey(), (String)entry.getValue());
            }

        }
    }
}
