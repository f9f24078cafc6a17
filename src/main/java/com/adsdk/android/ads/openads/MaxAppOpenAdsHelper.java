/*
 * Loads and shows an AppLovin MAX app-open ad by walking an ordered list of ad unit ids.
 * loadAdInternal resets the layer index to -1, and loadCurrentLayerAd advances it and builds a
 * fresh MaxAppOpenAd for that id. The shared adListener reports each load, display, click, close
 * and failure to AdEventReporter and to mInternalAdListener. A load failure moves on to the next
 * id; after the last id, a delayed reload is posted on the main handler when mReload is set.
 * destroyAd releases the ad and removes this helper's pending reloads.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxAppOpenAdsHelper extends OxOpenAdsHelper {
    /**
     * Set by onAdLoaded and cleared on each new load and on destroy; notifyShowFailed reads it to
     * add network and waterfall details.
     */
    public MaxAd loadedAd;
    /**
     * Recreated for each layer by loadCurrentLayerAd; isReady and showAd go through it, and
     * reloadAdWithPlacement reloads whichever instance is current.
     */
    public MaxAppOpenAd appOpenAd;

    /**
     * One listener instance is attached to every MaxAppOpenAd this helper creates, so the
     * callbacks mostly read the helper's current adUnitId, placement and timestamps rather than
     * values kept per ad.
     */
    public final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            loadedAd = ad;
            // A successful load resets the backoff, so the next chain of failures starts again at
            // 2^1 = 2 seconds when mMaxRetryAttempt is at least 1.
            mRetryAttempt = 0;
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterFallLabel = null;
            if (waterfallInfo != null) {
                waterFallLabel = waterfallInfo.getName();
            }
            // Without waterfall info, the count and latency are reported as -1 and the label as
            // null.
            int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            long adLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
            AdEventReporter.postAdAdapterLoaded(
                    "opneAds", adUnitId, placement, getDuration(mRequestTimestamp), null, loadedAd.getNetworkName(), waterFallLabel, responseCount, adLatency, mCreativeId, loadedAd.getRevenue(), mTag
            );
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(
                        adUnitId, placement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterFallLabel, responseCount, adLatency, ad.getCreativeId(), ad.getRevenue()
                );
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterFallLabel = null;
            if (waterfallInfo != null) {
                waterFallLabel = waterfallInfo.getName();
            }
            int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            AdEventReporter.postAdAdapterShowFailed(
                    "opneAds", adUnitId, placement, null, ad.getNetworkName(), waterFallLabel, responseCount, ad.getCreativeId(),
                    error.getMessage(), getDuration(mRequestTimestamp), mTag, mTag
            );
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayFailed(
                        ad.getAdUnitId(), error.getMessage(), mShowPlacement, null, ad.getNetworkName(), waterFallLabel, responseCount, ad.getCreativeId(), getDuration(mRequestTimestamp)
                );
            }
            // With reloading enabled, a failed display starts a new load of the current ad for the
            // same placement, flagged by mIsReloadingInDisplayFailed.
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                reloadAdWithPlacement(placement);
            }
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
            String waterFallLabel = null;
            if (waterfallInfo != null) {
                waterFallLabel = waterfallInfo.getName();
            }
            int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            AdEventReporter.postAdAdapterClicked(
                    "opneAds", adUnitId, placement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag
            );
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(
                        adUnitId, mShowPlacement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, maxAd.getCreativeId(), maxAd.getRevenue()
                );
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
            String waterFallLabel = null;
            if (waterfallInfo != null) {
                waterFallLabel = waterfallInfo.getName();
            }
            int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
            AdEventReporter.postAdAdapterShown(
                    "opneAds", adUnitId, placement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, latency, maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag
            );
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(
                        adUnitId, mShowPlacement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, latency, maxAd.getCreativeId(), maxAd.getRevenue()
                );
            }
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
            String waterFallLabel = null;
            if (waterfallInfo != null) {
                waterFallLabel = waterfallInfo.getName();
            }
            int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            long adLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
            // The close event carries the time elapsed since mShowingTimestamp, not since the
            // request.
            AdEventReporter.postAdAdapterClose(
                    "opneAds", adUnitId, placement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, adLatency, maxAd.getCreativeId(), maxAd.getRevenue(), getDuration(mShowingTimestamp), mTag, mTag
            );
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(
                        adUnitId, mShowPlacement, null, maxAd.getNetworkName(), waterFallLabel, responseCount, adLatency, maxAd.getCreativeId(), maxAd.getRevenue(), getDuration(mShowingTimestamp)
                );
            }
        }

        @Override
        public void onAdLoadFailed(final String maxAdUnitId, final MaxError maxError) {
            // Reports the id passed to the callback, which is the id of the layer that just
            // failed.
            AdEventReporter.logAdAdapterFailed(
                    "opneAds", maxAdUnitId, placement, maxError.getMessage(), getDuration(mRequestTimestamp), mTag
            );
            // Only the last id's failure reaches the tracker; an earlier id falls back to the next.
            if (mInternalAdListener != null && isLastLayers) {
                mInternalAdListener.onAdLoadFailed(
                        maxAdUnitId, maxError.getCode() + "", maxError.getMessage(), placement, getDuration(mRequestTimestamp)
                );
            }
            // layers is the index just tried. With three ids, failures at 0 and 1 advance to the
            // next id, and only a failure at 2 reaches the retry branch.
            if (layers < mAdUnitIds.size() - 1) {
                loadCurrentLayerAd();
            } else if (mReload) {
                mIsReloadingInLoadFailed = true;
                mRetryAttempt++;
                // Exponential backoff in seconds, capped at 2^mMaxRetryAttempt
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));
                // Posting with this helper as the token lets destroyAd cancel the pending reload.
                // With mMaxRetryAttempt 5, the fifth and every later retry waits 2^5 = 32 seconds.
                MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> reloadAdWithPlacement(placement), MaxAppOpenAdsHelper.this, SystemClock.uptimeMillis() + delayMillis);
            }
        }
    };

    public MaxAppOpenAdsHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        // The ad is destroyed before the reference is dropped, so a later load or show cannot
        // touch a released instance.
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        appOpenAd = null;
        // Clears this helper's delayed reload posted by onAdLoadFailed on the shared main-thread
        // handler; other helpers' posts stay.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        // Cleared so that notifyShowFailed after destroy falls back to null network details.
        loadedAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return appOpenAd != null && appOpenAd.isReady();
    }

    @Override
    public void loadAdInternal(String placement) {
        // The base call runs first, before this helper resets its own layer state.
        super.loadAdInternal(placement);
        loadedAd = null;
        this.placement = placement;
        // Starts at -1 because loadCurrentLayerAd increments before indexing, so the first request
        // uses id 0.
        layers = -1;
        AdLog.logDebug("Request MaxOpenAdsHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadCurrentLayerAd();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Applies the parameter to the current ad now and stores it, so that applyExtraParameters
        // copies it onto each ad created later.
        if (appOpenAd != null) {
            appOpenAd.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }


    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String showPlacement) {
        // Checks run in order: restriction, readiness, then memory limit. Each failure returns
        // before super.showAd, and only the memory case goes through notifyShowFailed.
        if (AdRestrictManager.getInstance().isShowRestricted("opneAds")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(showPlacement, "Ad Not Ready");

            return;
        }
        if (OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
            AdEventReporter.logMemoryLimited(
                    "opneAds", adUnitId, showPlacement, mTag
            );
            notifyShowFailed(showPlacement, "Memory limit reached");
            return;
        }
        clientInvokingShowAd(showPlacement, null);
        super.showAd(showPlacement);
        // The show runs 100 ms later on a Handler bound to the calling thread's looper. The null
        // check covers a destroyAd that happens in between.
        new Handler().postDelayed(() -> {
            if (appOpenAd != null) {
                appOpenAd.showAd(showPlacement);
            }
        }, 100);

    }

    /**
     * Advances to the next id. Callers must keep layers below mAdUnitIds.size() - 1 beforehand, as
     * the failure handler does, or get throws IndexOutOfBoundsException.
     */
    public final void loadCurrentLayerAd() {
        layers++;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request MaxOpenAdsHelper frequency " + layers + ", id = " + adUnitId);
        // The previous layer's ad is destroyed before a new instance replaces it, so only one
        // MaxAppOpenAd is live per helper.
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        appOpenAd = new MaxAppOpenAd(adUnitId, mActivity);
        // Stored parameters are copied before the listener is attached and before loadAd, so they
        // are in place for the request.
        applyExtraParameters(appOpenAd);
        appOpenAd.setListener(adListener);
        appOpenAd.setRevenueListener(ad -> {
            AdEventReporter.logMaxImpressionRevenue(ad, mShowPlacement);
        });
        // Set after applyExtraParameters, so it is applied last to every new instance.
        appOpenAd.setExtraParameter("disable_auto_retries", "true");
        // With three ids this is true only when layers is 2; onAdLoadFailed uses it to forward
        // just the final failure to the internal listener.
        isLastLayers = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        trackAdAdapterRequest("opneAds");
        appOpenAd.loadAd();

    }

    /**
     * Reloads the current layer's ad without advancing or resetting layers, so a retry after the
     * last id keeps using the last id. Nothing happens once destroyAd has cleared appOpenAd.
     */
    public final void reloadAdWithPlacement(String placement) {
        if (null != appOpenAd) {
            appOpenAd.loadAd();
            super.loadAdInternal(placement);
        }
    }

    /**
     * Entries are applied in the map's iteration order, each overwriting any earlier value for its
     * key on this ad.
     */
    public void applyExtraParameters(MaxAppOpenAd appOpenAd) {
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            appOpenAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Used when a show is refused for the memory limit. Without a loaded ad, the internal listener
     * gets null network, waterfall and creative values and -1 as the response count.
     */
    public final void notifyShowFailed(String showPlacement, String error) {
        if (mInternalAdListener != null) {
            if (loadedAd == null) {
                mInternalAdListener.onAdDisplayFailed(
                        adUnitId, error, showPlacement, null, null, null, -1, null, getDuration(mRequestTimestamp)
                );
            } else {
                MaxAdWaterfallInfo waterfallInfo = loadedAd.getWaterfall();
                String waterFallLabel = null;
                if (waterfallInfo != null) {
                    waterFallLabel = waterfallInfo.getName();
                }
                int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                mInternalAdListener.onAdDisplayFailed(
                        adUnitId, error, showPlacement, null, loadedAd.getNetworkName(), waterFallLabel, responseCount, loadedAd.getCreativeId(), getDuration(mRequestTimestamp)
                );
            }
        }
    }
}
