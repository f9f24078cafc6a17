package com.adsdk.core;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.RewardedAdConfig;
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

public class MaxRewardedAdHelper extends AdControllerBase {
    public final Activity activity;
    public volatile MaxRewardedAd rewardedAd;
    public final String sourceName;
    public final HashMap extraParameters;
    public final AdEventCallback callback;
    public final boolean apsEnabled;
    public final boolean autoReload;
    public final RewardedAdConfig adConfig;
    public long apsStartTime;
    public BaseAdRequest.AdLoadListener listener;
    public volatile boolean rewardGranted = false;
    public long displayTime = 0;
    public long showStartTime;
    public String placement;
    public long loadStartTime2;
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps onSuccess");
            AdEventReporter.logApsFinish("rewarded", adUnitId, sourceName, null, elapsedSince(apsStartTime), "Failed", startTime);

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                startLoad();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps onSuccess");
            AdEventReporter.logApsFinish("rewarded", adUnitId, sourceName, null, elapsedSince(apsStartTime), "success", startTime);

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                startLoad();
            }
        }
    };

    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoaded, " + adUnitId);
            currentAd = ad;
            if (listener != null) {
                listener.onAdLoaded(MaxRewardedAdHelper.this);
            }
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(null);
            currentAd = ad;
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoaded, isCloseReload == " + isCloseReload);

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);

            AdEventReporter.postAdCloseEvent("rewarded", adUnitId, sourceName, elapsedSince(loadStartTime2), null, ad.getNetworkName(), saName, totalAd, latency, creativeId, ad.getRevenue(), startTime);
            if (callback != null && !isCloseReload) {
                creativeId = ad.getCreativeId();
                callback.onAdLoaded(adUnitId,sourceName, elapsedSince(loadStartTime2), null, ad.getNetworkName(), saName, totalAd, latency,
                        creativeId, ad.getRevenue());
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed " + error.getMessage());
            if (listener != null) {
                listener.onAdLoadFailed(MaxRewardedAdHelper.this, error.getMessage());
            }

            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed, isCloseReload == " + isCloseReload);
            AdEventReporter.logAdAdapterFailed("rewarded", adUnitId, sourceName, error.getMessage(), elapsedSince(loadStartTime2), startTime);
            if (callback != null && !isCloseReload)
                callback.onAdLoadFailed(adUnitId, (error.getCode() + ""), error.getMessage(), sourceName, elapsedSince(loadStartTime2));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            displayTime = SystemClock.uptimeMillis();
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            AdEventReporter.postAdAdapterCredit("rewarded", adUnitId, sourceName, null, ad.getNetworkName(), saName, totalAd, latency, ad.getCreativeId(), ad.getRevenue(), startTime, loadedTime);
            if (callback != null) {
                callback.onAdDisplayed(adUnitId, placement, null, ad.getNetworkName(), saName, totalAd, latency, ad.getCreativeId(),
                        ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdShowFailed("rewarded", adUnitId, sourceName, null, ad.getNetworkName()
                    , saName, totalAd, ad.getCreativeId(), error.getMessage(), elapsedSince(loadStartTime2), startTime, loadedTime);
            if (callback != null) {
                callback.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), placement, null,
                        ad.getNetworkName(), saName, totalAd, ad.getCreativeId(), elapsedSince(loadStartTime2));
            }
            if (autoReload) {
                reloadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdClick("rewarded", adUnitId, sourceName, null, ad.getNetworkName()
                    , saName, totalAd, ad.getCreativeId(), ad.getRevenue(), startTime, loadedTime);

            if (callback != null) {
                callback.onAdClicked(adUnitId, placement, null, ad.getNetworkName(), saName, totalAd, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            AdEventReporter.postAdAdapterClose("rewarded", adUnitId, sourceName, null, ad.getNetworkName()
                    , saName, totalAd, latency, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime), startTime, loadedTime);
            if (callback != null) {
                // No reward was reported: grant one anyway, for Google/AdMob only after 15 seconds on screen
                if (!rewardGranted) {
                    if (!isGoogleNetwork(ad.getNetworkName())) {
                        callback.onAdRewarded(new AdReward(), adUnitId, placement,
                                ad.getNetworkName(), saName, totalAd, ad.getCreativeId(), ad.getRevenue());
                    } else {
                        long endTime = SystemClock.uptimeMillis();
                        if ((endTime - displayTime) >= TimeUnit.SECONDS.toMillis(15)) {
                            callback.onAdRewarded(new AdReward(), adUnitId, placement,
                                    ad.getNetworkName(), saName, totalAd, ad.getCreativeId(), ad.getRevenue());
                        }
                    }
                }
                callback.onAdHidden(adUnitId, placement, null, ad.getNetworkName(),
                        saName, totalAd, latency, ad.getCreativeId(),
                        ad.getRevenue(), elapsedSince(showStartTime));
            }

            isCloseReload = true;
            destroyAd();
            MainThreadProvider.getInstance().getMainHandler().post(() -> reloadAd());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            rewardGranted = true;
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            AdEventReporter.postAdImpression("rewarded", adUnitId, sourceName, null, ad.getNetworkName()
                    , saName, totalAd, ad.getCreativeId(), ad.getRevenue(), startTime, loadedTime);
            if (callback != null) {
                AdReward adReward = new AdReward();
                adReward.setLabel(reward.getLabel());
                adReward.setAmount(reward.getAmount());
                callback.onAdRewarded(adReward, adUnitId, placement,
                        ad.getNetworkName(), saName, totalAd, ad.getCreativeId(), ad.getRevenue());
            }
        }
    };

    public MaxRewardedAdHelper(String adUnitId, Activity activity, String sourceName, int layers,
                               HashMap extraParameters, AdEventCallback callback, boolean apsEnabled,
                               boolean autoReload, RewardedAdConfig adConfig, long startTime) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.sourceName = sourceName;
        this.layers = layers;
        this.extraParameters = extraParameters;
        this.callback = callback;
        this.apsEnabled = apsEnabled;
        this.autoReload = autoReload;
        this.adConfig = adConfig;
        this.startTime = startTime;
    }

    public void showAd(final String placement) {
        this.showStartTime = System.currentTimeMillis();
        rewardGranted = false;
        new android.os.Handler().postDelayed(() -> {
            this.placement = placement;
            rewardedAd.setRevenueListener(ad -> AdEventReporter.logMaxImpressionRevenue2(ad, this.placement));
            if (rewardedAd != null)
                rewardedAd.showAd(placement, activity);
        }, 100);
    }

    public void reportAdInfo() {
        if (callback != null && currentAd != null) {
            MaxAdWaterfallInfo waterfall = currentAd.getWaterfall();
            String saName = (waterfall != null ? waterfall.getName() : null);
            int totalAd = (waterfall != null ? waterfall.getNetworkResponses().size() : -1);
            long latency = (waterfall != null ? waterfall.getLatencyMillis() : -1);
            callback.onAdLoaded(adUnitId, sourceName, elapsedSince(loadStartTime2), null, currentAd.getNetworkName(), saName, totalAd, latency,
                    currentAd.getCreativeId(), currentAd.getRevenue());
        }
    }

    public void destroyAd() {
        if (rewardedAd != null)
            rewardedAd.destroy();
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(null);
        currentAd = null;
    }

    public boolean isAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    public final void startLoad() {
        this.loadStartTime2 = System.currentTimeMillis();
        startTimeoutTimer();
        AdEventReporter.logAdAdapterRequest("rewarded", adUnitId, sourceName, layers, startTime);
        rewardedAd.loadAd();
    }

    public final void startTimeoutTimer() {
        MainThreadProvider.getInstance().getMainHandler().postDelayed(() -> {
            AdLog.logDebug("Request MaxRewardedAdHelper onAdLoadFailed Adapter request timeout");
            if (rewardedAd != null) {
                rewardedAd.destroy();
            }
            if (listener != null) {
                listener.onAdLoadFailed(this, layers + "_Floor_Timeout");
            }
            if (this.callback != null && !isCloseReload) {
                this.callback.onAdLoadFailed(adUnitId, layers + "_9999", layers + "_Floor_Timeout",
                        sourceName, elapsedSince(loadStartTime2));
            }
        }, 60000L);
    }

    public final void reloadAd() {
        AdLog.logDebug("Request MaxRewardedAdHelper reloadAd ");

        String disableIds = OxRemoteConfigHelper.getDisableRVIds();
        AdLog.logDebug("Request DisableRVIds : " + disableIds);
        if (isIdDisabled(disableIds)) {
            AdEventReporter.logListenerInterrupt("rewarded", adUnitId, sourceName, "Ad_Request", "Ad Disable ID", startTime);
            return;
        }
        loadAd(listener);
    }

    public final boolean isGoogleNetwork(String netWorkName) {
        if (TextUtils.isEmpty(netWorkName)) {
            return false;
        }
        return (netWorkName.toLowerCase().contains("google") || netWorkName.toLowerCase().contains("admob"));
    }

    @Override
    public void loadAd(BaseAdRequest.AdLoadListener listener) {
        this.listener = listener;
        adConfig.adUnitId = adUnitId;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        applyExtraParameters(rewardedAd);
        rewardedAd.setListener(adListener);

        AdViewConfigurer.getInstance().configure(rewardedAd, OxAdSdkManager.getInstance().isDebugEnabled());

        rewardedAd.setExtraParameter("disable_auto_retries", "true");

        if (OxApsAdManager.getInstance().shouldLoadApsRewarded(activity) && apsEnabled) {
            AdLog.logDebug("Request MaxRewardedAdHelper Aps " + adUnitId + ", Layers" + layers);

            AdEventReporter.logApsRequest("rewarded", adUnitId, sourceName, startTime);
            apsStartTime = System.currentTimeMillis();
            OxApsAdManager.getInstance().loadApsRewardAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            AdLog.logDebug("Request MaxRewardedAdHelper " + adUnitId + ", Layers" + layers);
            startLoad();
        }
    }

    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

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
