/*
 * Loads one AppLovin MAX native ad into a layout described by a ViewBinder and shows it full
 * screen by handing the ad and its view to OxNativeInterstitialActivity. loadAd builds a new
 * loader, applies the stored extra parameters, starts the load and arms a one-minute timeout on
 * the shared main handler, with this unit as the token. A load, a failure or destroy cancels that
 * timeout. Results go to the AdLoadListener, to the static AdEventReporter, and to the
 * InternalAdListener, whose load reports stop once disabled is set. scheduleReload reports the
 * close, sets disabled, destroys the ad and posts reloadAd, which loads again unless the remote
 * config lists this unit as disabled.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.interstitial.OxNativeInterstitialActivity;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.prilaren.core.R;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NativeInterstitialAd extends AdUnit {

    public final Activity activity;
    public final String placement;
    public final HashMap extraParams;
    public final ViewBinder binder;
    public View nativeAdView;
    public BaseAdRequest.AdLoadListener loadListener;
    public MaxNativeAdLoader loader;
    public MaxAd ad;
    public String showPlacement;
    public final InternalAdListener eventReporter;
    public long requestTime;
    public long lastLoadTime;

    /**
     * ts is kept as loadTag and passed with every request, load, click and failure event of
     * this unit.
     */
    public NativeInterstitialAd(String adUnitId, Activity activity, String placement, int layer, HashMap extraParams, InternalAdListener eventReporter, long ts) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.placement = placement;
        this.layer = layer;
        this.extraParams = extraParams;
        this.eventReporter = eventReporter;
        this.loadTag = ts;
        // The binder sets no advertiser view id, so createNativeAdView passes whatever the builder
        // leaves there.
        binder = new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_interstitial_applovin)
                .setMediaId(R.id.flMedia)
                .setIconId(R.id.ivIcon)
                .setTitleId(R.id.tvTitle)
                .setBodyId(R.id.tvDesc)
                .setActionId(R.id.btnCreative)
                .setOptionViewId(R.id.rlLogo)
                .build();
    }

    @Override
    public void loadAd(BaseAdRequest.AdLoadListener listener) {
        AdEventReporter.logAdAdapterRequest("interstitial", adUnitId, placement, layer, loadTag);
        loadListener = listener;
        // Each load creates a fresh loader; an ad held from an earlier load is released in
        // onNativeAdLoaded or destroy.
        loader = new MaxNativeAdLoader(adUnitId, activity);
        applyExtraParams(loader);
        loader.setNativeAdListener(nativeAdListener);
        // Revenue is tagged with showPlacement as it stands when MAX reports it, so it follows the
        // latest show call.
        loader.setRevenueListener(ad -> {
            AdEventReporter.logMaxImpressionRevenue(ad, showPlacement);
        });
        if (!TextUtils.isEmpty(placement)) loader.setPlacement(placement);
        // Wall-clock start used by elapsedSince for every latency in load, failure and timeout
        // reports; the timeout itself runs on the uptime clock.
        requestTime = System.currentTimeMillis();
        if (binder == null) {
            loader.loadAd();
            startTimeout();
        } else {
            // The view is built from the binder's ids so MAX can fill them; the filled view
            // arrives in onNativeAdLoaded.
            MaxNativeAdView view = createNativeAdView();
            loader.loadAd(view);
            startTimeout();
        }
    }

    @Override
    public void show(String showPlacement) {
        this.showPlacement = showPlacement;
        // The display is reported only when an ad is held, but the activity is launched either
        // way.
        if (eventReporter != null && ad != null) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            // With no waterfall, the name is null and both count and latency are -1, the same
            // fallback used in every report here.
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            eventReporter.onAdDisplayed(adUnitId, showPlacement, null, ad.getNetworkName(), waterfallName, responseCount, waterfallLatencyMillis, ad.getCreativeId(), ad.getRevenue());
        }
        showInterstitialActivity(activity);
    }

    /**
     * With requestTime 1000 and a current time of 3500, this returns 2500.
     */
    public long elapsedSince(long ts) {
        return System.currentTimeMillis() - ts;
    }

    public final MaxNativeAdListener nativeAdListener = new MaxNativeAdListener() {
        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
            super.onNativeAdLoaded(nativeAdView, ad);
            // An ad still held from before is destroyed through the current loader before the new
            // one replaces it.
            if (NativeInterstitialAd.this.loader != null
                    && NativeInterstitialAd.this.ad != null) {
                NativeInterstitialAd.this.loader.destroy(NativeInterstitialAd.this.ad);
            }
            // Full width and content height, ready for OxNativeInterstitialActivity to attach.
            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            NativeInterstitialAd.this.ad = ad;
            NativeInterstitialAd.this.nativeAdView = nativeAdView;
            // ad and maxAd are set together; isLoaded reads ad, while reportLoaded and
            // scheduleReload read maxAd.
            NativeInterstitialAd.this.maxAd = ad;
            NativeInterstitialAd.this.lastLoadTime = System.currentTimeMillis();

            if (loadListener != null) {
                loadListener.onAdLoaded(NativeInterstitialAd.this);
            }

            // Cancels this request's timeout, posted on the shared main-thread handler with this
            // unit as its token.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(NativeInterstitialAd.this);
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoaded, isCloseReload == " + disabled);
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            creativeId = ad.getCreativeId();
            AdEventReporter.postAdAdapterLoaded("interstitial", adUnitId, placement, elapsedSince(requestTime),
                    null , ad.getNetworkName(), waterfallName, responseCount, waterfallLatencyMillis,
                    creativeId, ad.getRevenue(), loadTag);
            // After scheduleReload sets disabled, loads of the reloaded ad skip this callback;
            // reportLoaded can still send it.
            if (eventReporter != null && !disabled) {
                eventReporter.onAdLoaded(adUnitId, placement, elapsedSince(requestTime), null, ad.getNetworkName(), waterfallName, responseCount, waterfallLatencyMillis,
                        creativeId, ad.getRevenue());
            }
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            super.onNativeAdLoadFailed(adUnitId, error);
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoadFailed " + error.getMessage() + adUnitId);
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(NativeInterstitialAd.this);
            if (loadListener != null) {
                loadListener.onAdLoadFailed(NativeInterstitialAd.this, error.getMessage());
            }
            AdEventReporter.logAdAdapterFailed("interstitial", adUnitId, placement,
                    error.getMessage(), elapsedSince(requestTime), loadTag);
            if (eventReporter != null && !disabled) {
                // The numeric MAX error code is sent as a string, for example 204 becomes "204".
                eventReporter.onAdLoadFailed(adUnitId, "" + error.getCode(), error.getMessage(), placement, elapsedSince(requestTime));
            }
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            super.onNativeAdClicked(ad);
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.postAdAdapterClicked("interstitial", adUnitId,
                    placement, null, ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue(), loadTag, showTag);
            // Clicks reach the InternalAdListener even when disabled is set; this report uses
            // showPlacement, while AdEventReporter gets the load placement.
            if (eventReporter != null) {
                eventReporter.onAdClicked(adUnitId, showPlacement, null, ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
            }
        }
    };

    /**
     * Makes a new MaxNativeAdView on each call, so each load renders into its own view.
     */
    public final MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder viewBinder = new MaxNativeAdViewBinder.Builder(binder.getLayoutId())
                .setTitleTextViewId(binder.getTitleId())
                .setBodyTextViewId(binder.getBodyId())
                .setIconImageViewId(binder.getIconId())
                .setMediaContentViewGroupId(binder.getMediaId())
                .setCallToActionButtonId(binder.getActionId())
                .setAdvertiserTextViewId(binder.getAdvertiserId())
                .setOptionsContentViewGroupId(binder.getOptionViewId())
                .build();
        return new MaxNativeAdView(viewBinder, activity);
    }

    // Treats the request as failed when nothing has loaded within a minute.
    public final void startTimeout() {
        // This is posted with this unit as its token, so a load result or destroy cancels it. For
        // ad unit 12 the reason is "12_Floor_Timeout" and the code "12_9999".
        MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> {
            AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoadFailed Adapter request timeout");
            // Any held ad is destroyed; an exception from destroy is only logged, so the failure
            // is still reported.
            if (loader != null && ad != null) {
                try {
                    loader.destroy(ad);
                } catch (Exception e) {
                    AdLog.logDebugWithTag("OxNativeInterstitialAd", e.getMessage());
                }
            }
            if (loadListener != null) {
                loadListener.onAdLoadFailed(NativeInterstitialAd.this, layer + "_Floor_Timeout");
            }
            if (eventReporter != null && !disabled) {
                eventReporter.onAdLoadFailed(adUnitId, layer + "_9999", layer + "_Floor_Timeout", placement, elapsedSince(requestTime));
            }
        }, this, SystemClock.uptimeMillis() + 60 * 1000);
    }

    @Override
    public boolean isLoaded() {
        // True from a successful load until destroy clears ad.
        return ad != null;
    }

    @Override
    public void reportLoaded() {
        if (eventReporter != null && maxAd != null) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            eventReporter.onAdLoaded(adUnitId, placement, elapsedSince(requestTime), null, maxAd.getNetworkName(), waterfallName, responseCount, waterfallLatencyMillis,
                    maxAd.getCreativeId(), maxAd.getRevenue());
        }
    }

    public void scheduleReload() {
        // The close is reported first because destroy clears maxAd, which this report needs; the
        // duration shown is time since the last load.
        if (eventReporter != null && maxAd != null) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            eventReporter.onAdClosed(adUnitId, showPlacement, null, maxAd.getNetworkName(), waterfallName, responseCount, waterfallLatencyMillis,
                    maxAd.getCreativeId(), maxAd.getRevenue(), elapsedSince(lastLoadTime));
        }
        // Setting disabled before the reload keeps the new load's success and failure events away
        // from the InternalAdListener.
        disabled = true;
        destroy();
        // The reload is posted after destroy has removed this unit's callbacks, so that cleanup
        // cannot cancel it, and it runs on a later pass of the main looper.
        MainThreadProvider.getInstance().getMainHandler().post(this::reloadAd);
    }

    @Override
    public void destroy() {
        if (loader != null && ad != null) {
            try {
                loader.destroy(ad);
            } catch (Exception e) {
                AdLog.logDebugWithTag("OxNativeInterstitialAd", e.getMessage());
            }
        }
        loader = null;
        ad = null;
        nativeAdView = null;
        // Cancels a pending timeout, since it was posted with this unit as its token.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        maxAd = null;
    }

    public final void reloadAd() {
        AdLog.logDebug("Request MaxInterstitialAdHelper reloadAd");
        String disableInterIds = OxRemoteConfigHelper.getDisableInterIds();
        AdLog.logDebug("Request DisableInterIds : " + disableInterIds);
        // When this unit's id appears in the remote list, the interrupt is logged and no request
        // is made; otherwise it reloads with the same listener.
        if (isIdDisabled(disableInterIds)) {
            AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement,
                    "Ad_Request", "Ad Disable ID", loadTag);
            return;
        }
        loadAd(loadListener);
    }

    @Override
    public void setExtraParameter(String key, String value) {
        // A live loader gets the parameter at once; after destroy only the map is updated, and the
        // next load applies it.
        if (loader != null) {
            loader.setExtraParameter(key, value);
        }
        // The map is the one passed to the constructor, so the caller's map gains the entry too.
        extraParams.put(key, value);
    }

    public void applyExtraParams(MaxNativeAdLoader loader) {
        if (extraParams.isEmpty()) return;
        // Keys and values are cast to String, so a map holding anything else throws
        // ClassCastException here.
        for (Map.Entry entry : (Set<Map.Entry>) extraParams.entrySet()) {
            loader.setExtraParameter((String) entry.getKey(), (String) entry.getValue());
        }
    }

    public final void showInterstitialActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, OxNativeInterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The ad and view are set on the activity class before launch so the new activity can
            // read them when it starts; SINGLE_TOP reuses an instance already on top.
            OxNativeInterstitialActivity.setNativeAd(this);
            OxNativeInterstitialActivity.setNativeAdView(nativeAdView);
            launchActivity(activity, intent);
        } catch (Throwable e) {
            AdLog.logDebug(e.getMessage());
        }
    }

    // Starts the activity after logging the call through SafeDK.
    public static void launchActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is still logged above, but nothing is started.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
