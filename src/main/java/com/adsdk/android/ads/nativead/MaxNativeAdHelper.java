/*
 * Loads native ads from an ordered list of ad unit ids, moves on to the next id when one fails,
 * and shows the loaded view inside a container the caller supplies. loadAdInternal resets the
 * layer index to -1 and calls loadNextAd. loadNextAd advances the index and builds a fresh loader
 * for that id, with the stored extra parameters, the shared listener and a revenue listener. On
 * success the listener stores the ad and its view, reports the event and forwards it to
 * mInternalAdListener. showAd attaches the stored view, hideAd only hides it, and destroyAd
 * releases the ad through the loader and clears all three fields.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;

public class MaxNativeAdHelper extends OxNativeAdHelper {
    /**
     * Loader for the id being requested; loadNextAd replaces it, and it is needed to destroy the
     * stored ad.
     */
    public MaxNativeAdLoader nativeAdLoader;
    /**
     * isReady depends only on this being non-null.
     */
    public MaxAd nativeAd;
    /**
     * View delivered with the ad; showAd checks this field rather than nativeAd.
     */
    public View adView;

    /**
     * 内部回调监听
     */
    public final MaxNativeAdListener adListener = new MaxNativeAdListener() {
        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
            super.onNativeAdLoaded(nativeAdView, ad);
            // An ad already held is destroyed through the current loader before the new one
            // replaces it, so at most one loaded ad is kept.
            if (MaxNativeAdHelper.this.nativeAdLoader != null && MaxNativeAdHelper.this.nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }

            // Store ad references
            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            MaxNativeAdHelper.this.nativeAd = ad;
            MaxNativeAdHelper.this.adView = nativeAdView;

            // When waterfall info is null, waterfallName stays null and count and latency report -1.
            // For example, three network responses give networkCount 3.
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String waterfallName = null;
            int networkCount = -1;
            long latencyMillis = -1L;
            if (adWaterfallInfo != null) {
                waterfallName = adWaterfallInfo.getName();
                networkCount = adWaterfallInfo.getNetworkResponses().size();
                latencyMillis = adWaterfallInfo.getLatencyMillis();
            }
            AdEventReporter.postAdAdapterLoaded("native", adUnitId,
                    placement, getDuration(mRequestTimestamp),
                    null, ad.getNetworkName(), waterfallName, networkCount, latencyMillis, mCreativeId, ad.getRevenue(), mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(adUnitId, placement,
                        getDuration(mRequestTimestamp),
                        null, ad.getNetworkName(), waterfallName, networkCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            super.onNativeAdLoadFailed(adUnitId, error);
            // Every failure is reported at adapter level, including those followed by a fallback
            // request.
            AdEventReporter.logAdAdapterFailed("native", adUnitId, placement, error.getMessage(), getDuration(mRequestTimestamp), mTag);
            // Only the last id's failure reaches the tracker; earlier ones fall back to the next id.
            if (mInternalAdListener != null && isLastLayers) {
                mInternalAdListener.onAdLoadFailed(adUnitId, String.valueOf(error.getCode()), error.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            // With three ids, failures at layers 0 and 1 request the next id; a failure at layer 2
            // ends the chain.
            if (layers < mAdUnitIds.size() - 1) {
                loadNextAd();
            }
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            super.onNativeAdClicked(ad);
            MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
            String waterfallName = null;
            int networkCount = -1;
            if (adWaterfallInfo != null) {
                waterfallName = adWaterfallInfo.getName();
                networkCount = adWaterfallInfo.getNetworkResponses().size();
            }
            AdEventReporter.postAdAdapterClicked("native", adUnitId, placement, null, ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(), ad.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(adUnitId, placement, null, ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(), ad.getRevenue());
            }
        }
    };


    public MaxNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        this.placement = placement;
        // Starting at -1 makes the first loadNextAd increment land on index 0.
        layers = -1;
        AdLog.logDebug("Request MaxNativeAdHelper \uff0c" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());

        loadNextAd();
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public boolean isReady() {
        // True once a load callback stored an ad; only destroyAd clears it.
        return nativeAd != null;
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {

        // The restriction check runs before the readiness check, so a restricted show is reported
        // through callShowRestrict even when nothing is loaded.
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (adView == null) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (adContainer == null) {
            clientInvokingShowAd(placement, "Ad Container Not Found");
            return;
        }

        // A view that already has a parent is only made visible again. The container is not
        // cleared and super.showAd is not called a second time, so showing again after hideAd skips
        // the attach path.
        clientInvokingShowAd(placement, null);
        if (adView.getParent() != null) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The container is emptied so the ad view is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        super.showAd(adContainer, placement);
    }

    @Override
    public void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyAd() {

        // A failure while destroying is logged and swallowed, so the fields are still cleared and
        // super.destroyAd still runs.
        if (nativeAdLoader != null && nativeAd != null) {
            try {
                nativeAdLoader.destroy(nativeAd);
            } catch (Exception e) {
                AdLog.logDebugWithTag("MaxNativeAdHelper", e.getMessage());
            }

        }
        nativeAdLoader = null;
        nativeAd = null;
        adView = null;
        super.destroyAd();
    }

    public final void loadNextAd() {
        // With two ids, the first call gives layers 0 and isLastLayers false, and the second gives
        // layers 1 and true.
        layers += 1;
        isLastLayers = !mAdUnitIds.isEmpty() && (layers == (mAdUnitIds.size() - 1));
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request MaxNativeAdHelper frequency " + layers + ", id = " + adUnitId);
        // The previous loader reference is replaced here, not destroyed.
        nativeAdLoader = new MaxNativeAdLoader(adUnitId, this.mActivity);
        applyExtraParameters(nativeAdLoader);
        nativeAdLoader.setNativeAdListener(adListener);
        // Revenue is reported with mShowPlacement, the placement of the show call, not the load
        // placement.
        nativeAdLoader.setRevenueListener(ad -> {
            AdEventReporter.logMaxImpressionRevenue(ad, mShowPlacement);
        });
        if (!TextUtils.isEmpty(placement)) {
            nativeAdLoader.setPlacement(placement);
        }
        trackAdAdapterRequest("native");
        // With no binder the loader is asked to load without a view; otherwise a view built from
        // mViewBinder is passed in, so the ad renders into that layout.
        if (mViewBinder == null) {
            nativeAdLoader.loadAd();
        } else {
            MaxNativeAdView nativeAdView = createNativeAdView();
            nativeAdLoader.loadAd(nativeAdView);
        }
    }

    /**
     * Maps each id held by mViewBinder onto the matching binder slot; mViewBinder must be
     * non-null, which loadNextAd checks before calling.
     */
    public final MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(mViewBinder.getLayoutId())
                .setTitleTextViewId(mViewBinder.getTitleId())
                .setBodyTextViewId(mViewBinder.getBodyId())
                .setIconImageViewId(mViewBinder.getIconId())
                .setMediaContentViewGroupId(mViewBinder.getMediaId())
                .setCallToActionButtonId(mViewBinder.getActionId())
                .setAdvertiserTextViewId(mViewBinder.getAdvertiserId())
                .setOptionsContentViewGroupId(mViewBinder.getOptionViewId())
                .build();

        return new MaxNativeAdView(binder, mActivity);
    }

    /**
     * Copies stored extras onto a newly created loader so that every fallback id gets the same
     * settings.
     */
    public void applyExtraParameters(final MaxNativeAdLoader adLoader) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adLoader.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // The value goes to the live loader at once and is stored so later loaders receive it too.
        if (nativeAdLoader != null) {
            nativeAdLoader.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }
}
