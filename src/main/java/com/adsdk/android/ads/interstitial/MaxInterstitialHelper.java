/*
 * Wraps one AppLovin MAX interstitial ad for the SDK's base interstitial helper. It creates the
 * MaxInterstitialAd lazily and attaches a listener that passes load, display, click, hide and
 * failure events, with waterfall details, to the internal listener. Ads are requested directly, or
 * after an Amazon bid result has been attached. The listener callbacks and the helper share state:
 * loadedAd holds the last loaded ad, retryCount drives the retry backoff, and needsNewAd decides
 * whether the next load redoes setup. showAd checks the network, readiness and a memory limit,
 * then shows the ad after a short delay.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.core.ActivityHelper;
import com.adsdk.core.AdEventTracker;
import com.adsdk.core.AdHandlerProvider;
import com.adsdk.core.AppNameResolver;
import com.adsdk.core.InternalAdListenerBase;
import com.adsdk.core.MaxAdConfigHelper;
import com.adsdk.core.PaidEventTracker;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialHelper extends OxInterstitialAdHelper {
    /**
     * Set in onAdLoaded and cleared at the start of every loadAdInternal and in destroyAd;
     * reportShowFailure reads it for network, waterfall and creative details, so a failure before
     * any load reports nulls and -1.
     */
    public MaxAd loadedAd;
    public MaxInterstitialAd maxInterstitialAd;
    /**
     * Consecutive load failures since the last successful load; it is the exponent of the retry
     * delay and onAdLoaded resets it to 0.
     */
    public int retryCount;
    /**
     * While false, loadAdInternal skips creation and listener setup and only calls loadAd on the
     * existing instance; destroyAd sets it back to true so the next load configures a fresh ad.
     */
    public boolean needsNewAd = true;

    public MaxInterstitialHelper(Activity activity, String str) {
        super(activity, str);
    }

    @Override
    public void destroyAd() {
        MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
        // With needsNewAd true and the field null, the next loadAdInternal builds a new
        // MaxInterstitialAd with listeners, and pending Amazon bid callbacks see null and skip
        // their loadAd.
        this.needsNewAd = true;
        this.maxInterstitialAd = null;
        // This clears this helper's pending retry on the shared handler.
        AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
        this.loadedAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
        // Both MAX's own readiness and a live network are required, so a cached ad reads as not
        // ready while offline.
        return maxInterstitialAd != null && maxInterstitialAd.isReady() && AppNameResolver.isNetworkAvailable(this.mActivity);
    }

    @Override
    public void loadAdInternal(final String str) {
        super.loadAdInternal(str);
        // Cleared before the request so a show failure during a pending load reports no network
        // details from an older ad.
        this.loadedAd = null;
        if (this.needsNewAd) {
            this.needsNewAd = false;
            // An existing instance is reused even when setup reruns; stored extra parameters are
            // replayed only onto a newly created ad, and later ones arrive through
            // setExtraParametersForMax.
            if (this.maxInterstitialAd == null) {
                this.maxInterstitialAd = new MaxInterstitialAd(this.mAdUnitId, this.mActivity);
                applyExtraParameters(this.maxInterstitialAd);
            }
            // The callbacks capture str, the load placement, which goes to onAdLoaded and
            // onAdLoadFailed and into reloads, while mShowPlacement is read when each callback
            // fires.
            this.maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdClicked(MaxAd maxAd) {
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        // When MAX returns no waterfall, the response count is sent as -1, and the
                        // other callbacks likewise send -1L for latency.
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        InternalAdListenerBase internalAdListenerBase = MaxInterstitialHelper.this.mInternalAdListener;
                        internalAdListenerBase.onAdClicked(MaxInterstitialHelper.this.mAdUnitId, MaxInterstitialHelper.this.mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(), maxAd.getRevenue());
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        InternalAdListenerBase internalAdListenerBase = MaxInterstitialHelper.this.mInternalAdListener;
                        String adUnitId = maxAd.getAdUnitId();
                        String message = maxError.getMessage();
                        internalAdListenerBase.onAdDisplayFailed(adUnitId, message, MaxInterstitialHelper.this.mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(), MaxInterstitialHelper.this.getDuration(MaxInterstitialHelper.this.mRequestTimestamp));
                    }
                    // A display failure reloads at once, with no backoff, and flags
                    // mIsReloadingInDisplayFailed so the base class can tell where the reload came
                    // from.
                    if (MaxInterstitialHelper.this.mReload) {
                        MaxInterstitialHelper.this.mIsReloadingInDisplayFailed = true;
                        MaxInterstitialHelper maxInterstitialHelper = MaxInterstitialHelper.this;
                        maxInterstitialHelper.reloadAd(str);
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                        InternalAdListenerBase internalAdListenerBase = MaxInterstitialHelper.this.mInternalAdListener;
                        internalAdListenerBase.onAdDisplayed(MaxInterstitialHelper.this.mAdUnitId, MaxInterstitialHelper.this.mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
                    }
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                        InternalAdListenerBase internalAdListenerBase = MaxInterstitialHelper.this.mInternalAdListener;
                        internalAdListenerBase.onAdHidden(MaxInterstitialHelper.this.mAdUnitId, MaxInterstitialHelper.this.mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue(), MaxInterstitialHelper.this.getDuration(MaxInterstitialHelper.this.mShowingTimestamp));
                    }
                }

                @Override
                public void onAdLoadFailed(String str2, MaxError maxError) {
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxInterstitialHelper.this.mInternalAdListener.onAdLoadFailed(str2, maxError.getMessage(), str, MaxInterstitialHelper.this.getDuration(MaxInterstitialHelper.this.mRequestTimestamp));
                    }
                    if (MaxInterstitialHelper.this.mReload) {
                        MaxInterstitialHelper.this.mIsReloadingInLoadFailed = true;
                        MaxInterstitialHelper.this.retryCount++;
                        // exponential backoff: 2^retries seconds, capped at 2^6
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0d, Math.min(6, MaxInterstitialHelper.this.retryCount)));
                        // The helper itself is the message token, so destroyAd's
                        // removeCallbacksAndMessages(this) cancels the retry; the delay is
                        // measured on the uptime clock that Handler scheduling uses.
                        AdHandlerProvider.getInstance().getHandler().postAtTime(() -> MaxInterstitialHelper.this.reloadAd(str), MaxInterstitialHelper.this, SystemClock.uptimeMillis() + delayMillis);
                    }
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    MaxInterstitialHelper.this.loadedAd = maxAd;
                    // Resetting here makes the next run of failures start again at a 2-second
                    // delay.
                    MaxInterstitialHelper.this.retryCount = 0;
                    if (MaxInterstitialHelper.this.mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                        InternalAdListenerBase internalAdListenerBase = MaxInterstitialHelper.this.mInternalAdListener;
                        internalAdListenerBase.onAdLoaded(MaxInterstitialHelper.this.mAdUnitId, str, MaxInterstitialHelper.this.getDuration(MaxInterstitialHelper.this.mRequestTimestamp), null, maxAd.getNetworkName(), waterfallName, size, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
                    }
                }
            });
            // Revenue is tracked under the show placement current when MAX reports the revenue.
            this.maxInterstitialAd.setRevenueListener(maxAd -> PaidEventTracker.trackAdRevenue(maxAd, this.mShowPlacement));
            MaxAdConfigHelper.configure(this.maxInterstitialAd, OxAdSdkManager.getInstance().isDebugEnabled());
            // With Amazon bidding on, loadAd waits for the bid callback; both outcomes still load,
            // with the response or the error attached as a local extra parameter, and the null
            // checks skip the load if destroyAd ran in the meantime.
            if (ActivityHelper.isAmazonBiddingEnabled(this.mActivity)) {
                ActivityHelper.loadAmazonBid(OxAdSdkManager.getInstance().getContext(), new ActivityHelper.AmazonBidListener() {
                    @Override
                    public void onFailure(AdError adError) {
                        if (MaxInterstitialHelper.this.maxInterstitialAd != null) {
                            if (adError != null) {
                                MaxInterstitialHelper.this.maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                            }
                            MaxInterstitialHelper.this.maxInterstitialAd.loadAd();
                        }
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dTBAdResponse) {
                        if (MaxInterstitialHelper.this.maxInterstitialAd != null) {
                            MaxInterstitialHelper.this.maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dTBAdResponse);
                            MaxInterstitialHelper.this.maxInterstitialAd.loadAd();
                        }
                    }
                });
                return;
            } else {
                this.maxInterstitialAd.loadAd();
                return;
            }
        }
        // Later loads reuse the configured instance and only request another ad; the null check
        // covers the case where no ad exists.
        MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
        }
    }

    @Override
    public void setExtraParametersForMax(String str, String str2) {
        MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setExtraParameter(str, str2);
        }
        // Also stored in the map so applyExtraParameters can replay it onto an ad created after
        // destroyAd; a repeated key replaces the earlier value.
        this.mMaxExtraParameterMap.put(str, str2);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(final String str) {
        // Checks run in a fixed order: network, then readiness, then memory limit. Only the
        // network and memory cases send onAdDisplayFailed, and only the network and not-ready
        // cases notify clientInvokingShowAd with a reason.
        if (!AppNameResolver.isNetworkAvailable(this.mActivity)) {
            clientInvokingShowAd(str, "Network unavailable");
            reportShowFailure(str, "Network unavailable");
        } else if (!isReady()) {
            clientInvokingShowAd(str, "Ad Not Ready");
        } else if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventTracker.trackMemoryLimitReached("interstitial", this.mAdUnitId, str);
            reportShowFailure(str, "Memory limit reached");
        } else {
            clientInvokingShowAd(str, null);
            super.showAd(str);
            // The MAX show call runs 100 ms after super.showAd, on a Handler bound to the calling
            // thread's Looper. The null check covers a destroyAd within that delay, since this
            // post carries no token and destroyAd does not remove it.
            new Handler().postDelayed(() -> {
                MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
                if (maxInterstitialAd != null) {
                    maxInterstitialAd.showAd(str, this.mActivity);
                }
            }, 100L);
        }
    }

    /**
     * Reports a show that never started. Without a loaded ad, network, waterfall and creative are
     * null and the count is -1; otherwise they come from loadedAd.
     */
    public final void reportShowFailure(String str, String str2) {
        InternalAdListenerBase internalAdListenerBase = this.mInternalAdListener;
        if (internalAdListenerBase != null) {
            MaxAd loadedAd = this.loadedAd;
            if (loadedAd == null) {
                internalAdListenerBase.onAdDisplayFailed(this.mAdUnitId, str2, str, null, null, null, -1, null, getDuration(this.mRequestTimestamp));
                return;
            }
            MaxAdWaterfallInfo waterfall = loadedAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            this.mInternalAdListener.onAdDisplayFailed(this.mAdUnitId, str2, str, null, this.loadedAd.getNetworkName(), waterfallName, size, this.loadedAd.getCreativeId(), getDuration(this.mRequestTimestamp));
        }
    }

    /**
     * Requests a new ad on the existing instance, then runs only the base class's load steps, so
     * listeners and the Amazon bid are not set up again; nothing happens once the ad has been
     * destroyed.
     */
    public final void reloadAd(String str) {
        MaxInterstitialAd maxInterstitialAd = this.maxInterstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
            super.loadAdInternal(str);
        }
    }

    /**
     * Copies every stored key and value onto the given ad; loadAdInternal calls it only right
     * after creating a new instance.
     */
    public void applyExtraParameters(MaxInterstitialAd maxInterstitialAd) {
        if (this.mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : this.mMaxExtraParameterMap.entrySet()) {
            maxInterstitialAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
