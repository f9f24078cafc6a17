/*
 * Loads a MAX banner by walking the ad unit ids in mAdUnitIds in order, moving to the next id
 * whenever a load fails, and keeps a native ad loaded beside it to fill the container while the
 * banner is not ready. loadAdInternal resets the position to -1 and calls createMaxAdView. That
 * call advances to the next id, builds a fresh MaxAdView, and either loads it at once or, on the
 * last id, first asks for an APS bid whose callback starts the load. maxAdListener sets ready,
 * reports events and drives the fallback, while showAd attaches the banner or hands the container
 * to the native helper. The listeners and show/hide calls share the ready, showing,
 * nativeShowRequested, adContainer and showTag fields.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdViewConfigurer;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.nativead.AdmobNativeAdHelper;
import com.adsdk.android.ads.nativead.MaxNativeAdHelper;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.prilaren.core.R;

import java.util.Map;

/**
 * banner 广告实现类
 */
public class MaxBannerAdHelper extends OxBannerAdHelper {

    /**
     * The banner view for the current layer; each layer step destroys the previous one and builds
     * a new one, and destroyAd sets it to null.
     */
    public MaxAdView maxAdView;
    /**
     * Set just before an APS bid is requested so the APS callback can report how long the bid
     * took.
     */
    public long apsRequestTimestamp;
    /**
     * Native ad that fills the banner container while the MAX banner is not ready; stays null when
     * remote config gives no native id.
     */
    public OxNativeAdHelper nativeAdHelper;
    /**
     * Container from the last showAd that passed its null checks; showNativeAd and the delayed
     * re-show in onAdLoaded reuse it.
     */
    public ViewGroup adContainer;
    /**
     * Read again from remote config on every loadNativeAd call that gets past the ready check.
     */
    public String nativeBannerId;
    /**
     * Mirrors startAutoRefresh and stopAutoRefresh so that a view created later for another layer
     * keeps the same refresh choice.
     */
    public boolean autoRefresh = true;
    /**
     * Set when the native ad is put into the container in place of the banner; the next banner
     * load uses it to swap the banner back in.
     */
    public boolean nativeShowRequested = false;
    /**
     * True after showAd reaches the attach step and until hideAd; lets late native loads and
     * banner failures show the native ad.
     */
    public boolean showing = false;
    /**
     * Written from listener callbacks and read through isReady, hence volatile.
     */
    public volatile boolean ready;
    /**
     * Tag from the last showAd; revenue, display, close and click reports read it when they fire,
     * not when the view was built.
     */
    public String showTag;


    public MaxBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        // ready and layers are reset so createMaxAdView starts again from index 0, and the native
        // ad load is started alongside the banner.
        super.loadAdInternal(placement);
        ready = false;
        this.placement = placement;
        layers = -1;
        AdLog.logDebug("Request MaxBannerAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        createMaxAdView();
        loadNativeAd();
    }

    /**
     * Steps one layer down the id list. For ids [A, B] the first call uses A at layer 0; if A
     * fails, onAdLoadFailed calls again with B at layer 1, which is the last layer.
     */
    public final void createMaxAdView() {
        // Banner ad layers + 1.
        layers += 1;
        // Banner ad Is At Last Layers
        isLastLayers = ((!mAdUnitIds.isEmpty()) && layers == mAdUnitIds.size() - 1);

        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request MaxBannerAdHelper frequency " + layers + " ,id = " + adUnitId);
        // The previous layer's view is destroyed before a new one takes the field.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(adUnitId, mActivity);
        applyExtraParameters(maxAdView);
        maxAdView.setListener(maxAdListener);
        maxAdView.setRevenueListener(ad -> AdEventReporter.logMaxImpressionRevenue(ad, showTag));
        // Height comes from the adaptive banner size in dp, converted to pixels, while the width
        // fills the parent.
        AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getAdaptiveSize(mActivity);
        int heightDp = adSize.getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx)
        );
        // mAdaptive is passed as the string "true" or "false".
        maxAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }
        AdViewConfigurer.getInstance().configure(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // On the last layer, request an APS bid first; the MAX banner is loaded from the APS callback
        if (OxApsAdManager.getInstance().shouldLoadApsBanner(OxAdSdkManager.getInstance().getContext())
                && !mAdUnitIds.isEmpty() && (layers == mAdUnitIds.size() - 1)) {
            // The timestamp is taken before the request so the duration covers the whole bid. With
            // a single id, layer 0 is already the last, so the APS bid is requested straight away.
            apsRequestTimestamp = System.currentTimeMillis();
            AdEventReporter.logApsRequest("banner", adUnitId, placement, mTag);
            OxApsAdManager.getInstance().loadApsBannerAd(OxAdSdkManager.getInstance().getContext(), apsAdCallback);
        } else {
            // Not the last layer, or APS not wanted, so the MAX banner loads with no bid attached.
            loadAdRequest();
        }
    }

    public final void loadNativeAd() {
        // A ready native ad is kept, so repeated loads do not replace an ad that can still be
        // shown.
        if (nativeAdHelper != null && nativeAdHelper.isReady()) {
            return;
        }
        nativeBannerId = OxRemoteConfigHelper.getNative2BannerId();
        AdLog.logDebug("Request Native2BannerId : " + nativeBannerId);
        // An empty id turns off the native fallback; nativeAdHelper keeps whatever value it had.
        if (TextUtils.isEmpty(nativeBannerId)) {
            return;
        }
        // Ids containing "ca-app-pub" go to the AdMob helper, and all other ids go to the MAX
        // native helper.
        if (nativeBannerId.contains("ca-app-pub")) {
            nativeAdHelper = new AdmobNativeAdHelper(mActivity, nativeBannerId);
        } else {
            nativeAdHelper = new MaxNativeAdHelper(mActivity, nativeBannerId);
        }
        // Maps the native banner layout's icon, headline, body and action views for the helper to
        // fill.
        ViewBinder viewBinder = new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_banner_ad)
                .setIconId(R.id.ad_icon)
                .setTitleId(R.id.ad_headline)
                .setBodyId(R.id.ad_body)
                .setActionId(R.id.ad_action)
                .build();
        nativeAdHelper.setViewBinder(viewBinder);
        nativeAdHelper.setAdListener(nativeAdListener);
        nativeAdHelper.loadAd();
    }

    public final void loadAdRequest() {
        // When refresh was turned off earlier, the new view of a later layer is stopped before its
        // first load, so the earlier choice holds for it too.
        if (!autoRefresh) {
            stopMaxAutoRefresh();
        }
        trackAdAdapterRequest("banner");
        maxAdView.loadAd();
    }

    public final void stopMaxAutoRefresh() {
        if (maxAdView != null) {
            // The extra parameter is set on the view before stopAutoRefresh is called.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    // keep extra parameters for slicing mode
    public void applyExtraParameters(MaxAdView adView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * When the native ad finishes loading while a show is pending and the banner is still not
     * ready, it is displayed at once.
     */
    public final NativeAdListener nativeAdListener = new NativeAdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (showing && !isReady()) {
                showNativeAd();
            }
        }
    };


    /**
     * Either APS outcome goes on to load the MAX banner; the failure or the response is attached
     * to the view under its own local parameter key. The load is skipped if destroyAd has already
     * cleared the view.
     */
    public final ApsAdCallback apsAdCallback = new ApsAdCallback() {

        @Override
        public void onFailure(Object failure) {
            AdEventReporter.logApsFinish("banner", adUnitId, placement, null,
                    getDuration(apsRequestTimestamp), "Failed", mTag);
            if (maxAdView != null) {
                maxAdView.setLocalExtraParameter("amazon_ad_error", failure);
                loadAdRequest();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdEventReporter.logApsFinish("banner", adUnitId, placement, null,
                    getDuration(apsRequestTimestamp), "success", mTag);
            if (maxAdView != null) {
                maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                loadAdRequest();
            }
        }

    };

    public final MaxAdViewAdListener maxAdListener = new MaxAdViewAdListener() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Set first so the showAd call further down sees the banner as ready.
            ready = true;
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            // The waterfall can be null; the response count and latency are then reported as -1.
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdLog.logDebug("waterfall Name : " + waterfallName);
            AdEventReporter.postAdAdapterLoaded("banner", adUnitId, placement,
                    getDuration(mRequestTimestamp), ad.getSize().toString(),
                    ad.getNetworkName(), waterfallName,
                    waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                    waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1,
                    ad.getCreativeId(), ad.getRevenue(), mTag);
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdLoaded(adUnitId, placement,
                        getDuration(mRequestTimestamp),
                        ad.getSize().toString(), ad.getNetworkName(), waterfallName,
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                        waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1,
                        ad.getCreativeId(), ad.getRevenue());
            }

            // A native ad was filling the container, so the banner replaces it. showAd's
            // removeAllViews removes the native view, and the helper is then destroyed and set to
            // null so loadNativeAd does not stop at its ready check and loads a fresh native ad.
            if (nativeShowRequested) {
                nativeShowRequested = false;
                showAd(adContainer, showTag);
                if (nativeAdHelper != null) {
                    nativeAdHelper.destroyAd();
                    nativeAdHelper = null;
                }
                loadNativeAd();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            ready = false;
            AdEventReporter.logAdAdapterFailed("banner", s, placement,
                    maxError.getMessage(), getDuration(mRequestTimestamp), mTag);
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdLoadFailed(s, maxError.getCode() + "", maxError.getMessage(),
                        placement, getDuration(mRequestTimestamp));
            }
            // Goes on to the next id only while one remains. With three ids, a failure at layer 1
            // moves to layer 2, and a failure at layer 2 ends the chain.
            if (layers < mAdUnitIds.size() - 1) {
                createMaxAdView();
            }
            // While a show is active, the native ad covers the gap, including after the last id
            // has failed.
            if (showing) {
                showNativeAd();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdEventReporter.postAdAdapterShown("banner", adUnitId, placement,
                    ad.getSize().toString(), ad.getNetworkName(), waterfallName,
                    waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                    waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1,
                    ad.getCreativeId(), ad.getRevenue(), mTag, mTag);
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdDisplayed(adUnitId, showTag, ad.getSize().toString(), ad.getNetworkName(),
                        waterfallName, waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                        waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdEventReporter.postAdAdapterClose("banner", adUnitId,  placement,
                    ad.getSize().toString(), ad.getNetworkName(), waterfallName,
                    waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                    waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1,
                    ad.getCreativeId(), ad.getRevenue(),
                    getDuration(mShowingTimestamp), mTag, mTag);
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdClosed(adUnitId, showTag, ad.getSize().toString(), ad.getNetworkName(),
                        waterfallName, waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                        waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1, ad.getCreativeId(), ad.getRevenue(),
                        getDuration(mShowingTimestamp));
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdEventReporter.postAdAdapterClicked("banner", adUnitId, placement,
                    ad.getSize().toString(), ad.getNetworkName(), waterfallName,
                    waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                    ad.getCreativeId(), ad.getRevenue(), mTag, mTag);
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdClicked(adUnitId, showTag, ad.getSize().toString(), ad.getNetworkName(),
                        waterfallName, waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                        ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdEventReporter.postAdAdapterShowFailed("banner", adUnitId, placement,
                    ad.getSize().toString(), ad.getNetworkName(), waterfallName,
                    waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1,
                    ad.getCreativeId(), error.getMessage(),
                    getDuration(mShowingTimestamp), mTag, mTag);
        }

        // Expand and collapse events are passed on as onStart and onStop.
        @Override
        public void onAdExpanded(MaxAd ad) {
            if (null != mInternalAdListener) {
                mInternalAdListener.onStart();
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (null != mInternalAdListener) {
                mInternalAdListener.onStop();
            }
        }
    };


    @Override
    public void startAutoRefresh() {
        // The flag is kept even when there is no view yet, so the next loadAdRequest and showAd
        // follow it.
        autoRefresh = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // Clears the flag and stops the current view; loadAdRequest will also stop views built
        // later.
        autoRefresh = false;
        stopMaxAutoRefresh();
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        // Same as the tagged overload with a null tag.
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String adTag) {
        // When isShowRestricted("banner") returns true, the show is blocked and reported as restricted.
        if (AdRestrictManager.getInstance().isShowRestricted("banner")) {
            AdLog.logDebug("show ad Restrict " + adUnitId );
            callShowRestrict();
            return;
        }
        if (maxAdView == null || adContainer == null) {
            // The call is still reported, together with the reason, before returning.
            clientInvokingShowAd(adTag, "AdView is null or AdContainer is null");
            return;
        }
        this.adContainer = adContainer;
        this.showTag = adTag;
        // The call is reported with "Ad Not Ready" when the banner is not loaded, but the show
        // goes on.
        clientInvokingShowAd(adTag, isReady() ? null : "Ad Not Ready");
        // Over the memory limit nothing is attached, and showing, adContainer and showTag keep the
        // values set above.
        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventReporter.logMemoryLimited("banner", adUnitId, adTag, mTag);
            return;
        }
        if (!isReady()) {
            // An unloaded banner with a ready native ad shows the native ad and returns before
            // showing is set. Without a ready native ad, the unloaded banner view is attached
            // anyway.
            if (null != nativeAdHelper && nativeAdHelper.isReady()) {
                showNativeAd();
                return;
            }
        }
        showing = true;
        if (autoRefresh) {
            maxAdView.startAutoRefresh();
        }
        maxAdView.setVisibility(View.VISIBLE);
        // An Android view can have only one parent, so the banner is detached from any earlier
        // container before it is added again.
        if (maxAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
        }
        // Clears the container, including a native ad shown there earlier.
        adContainer.removeAllViews();
        adContainer.addView(maxAdView);
        super.showAd(adContainer, adTag);
    }

    @Override
    public void hideAd() {
        if (maxAdView == null) {
            return;
        }
        // Stops refresh without touching autoRefresh, so the next showAd starts refresh again if
        // it was enabled.
        maxAdView.setVisibility(View.GONE);
        showing = false;
        stopMaxAutoRefresh();
    }

    @Override
    public boolean isReady() {
        // Reflects only the MAX banner; the native ad's readiness is not included.
        return ready;
    }

    @Override
    public void destroyAd() {
        // The view, its ready state and the native helper are released before the base class
        // cleans up.
        if (null != maxAdView) {
            maxAdView.destroy();
        }
        maxAdView = null;
        ready = false;
        if (nativeAdHelper != null) {
            nativeAdHelper.destroyAd();
        }
        super.destroyAd();
    }

    public final void showNativeAd() {
        if (adContainer != null && nativeAdHelper != null) {
            // The flag is set before showing so the next banner load swaps the banner back in.
            nativeShowRequested = true;
            nativeAdHelper.showAd(adContainer, showTag);
        } else {
            // With no container or no native helper, the failure is reported as a native show
            // using the native id.
            AdEventReporter.logAdShowFailed("native", nativeBannerId, placement, "", "", "", -1, "", "Ad container is null", getDuration(mShowingTimestamp), mTag);
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // The parameter goes on the current view now and is stored so applyExtraParameters adds it
        // to views built for later layers.
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }
}
