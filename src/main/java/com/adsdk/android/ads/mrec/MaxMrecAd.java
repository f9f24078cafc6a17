/*
 * Loads and shows a 300x250 MREC banner through AppLovin MAX, trying the ad unit ids in mAdUnitIds
 * in order as fallback layers. loadAdInternal resets the layer index to -1 and calls loadLayer,
 * which builds a fresh MaxAdView for the next id; when a load fails, the listener calls loadLayer
 * again until the last id has been tried. On the last layer, if APS is enabled, an APS bid is
 * requested first, and its callback attaches the result as a local extra parameter before the MAX
 * load starts. showAd moves the single live view into the caller's container, and the callbacks,
 * show and hide share the ready, autoRefresh and maxAdView fields.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdViewConfigurer;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Map;

/**
 * Uses inherited state: layers (index into mAdUnitIds), isLastLayers, adUnitId, placement,
 * mShowPlacement, mTag, the timestamps and mInternalAdListener. As the layers advance, this class
 * rewrites layers, isLastLayers and adUnitId.
 */
public class MaxMrecAd extends OxMrecAdHelper {
    /**
     * The caller's refresh preference, kept outside the view so it survives each view rebuild;
     * loadMaxAd and showAd read it every time.
     */
    public boolean autoRefresh = true;
    /**
     * Written by loadAdInternal, destroyAd and the listener callbacks, and read by isReady;
     * volatile so a read on another thread sees the latest write.
     */
    public volatile boolean ready;
    /**
     * The current layer's view; loadLayer replaces it on every layer and destroyAd sets it to
     * null.
     */
    public MaxAdView maxAdView;

    public MaxMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        // Nulled after destroy so hideAd, showAd and the APS callback treat the ad as gone instead
        // of touching a destroyed view.
        maxAdView = null;
        // Cleared so that isReady never reports an ad whose view has been destroyed.
        ready = false;
        super.destroyAd();
    }

    @Override
    public void hideAd() {
        // This is a no-op before the first loadLayer or after destroyAd.
        if (null == maxAdView) {
            return;
        }
        maxAdView.setVisibility(View.GONE);
        // Pauses refresh but leaves autoRefresh unchanged, so the next showAd restarts refresh if
        // the caller had it enabled.
        pauseAutoRefresh();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Cleared before the new load starts, so a showAd in the gap reports "Ad Not Ready".
        ready = false;
        this.placement = placement;
        // Starting at -1 makes the increment in loadLayer land on index 0, the first ad unit id.
        layers = -1;
        AdLog.logDebug("Request MaxMrecAdHelper \uff0c" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadLayer();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Applies the parameter to the current view at once; storing it in the map lets
        // applyExtraParameters replay it onto the views that later layers build.
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container,null);
    }

    @Override
    public void startAutoRefresh() {
        // The flag is set even when no view exists yet, so the next loadMaxAd or showAd honours
        // it.
        autoRefresh = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // With the flag off, loadMaxAd also pauses each newly built view before loading it.
        autoRefresh = false;
        pauseAutoRefresh();
    }

    @Override
    public void showAd(ViewGroup container,String placement) {
        // When isShowRestricted returns true the show is reported as restricted and nothing is attached.
        if (AdRestrictManager.getInstance().isShowRestricted("mrec")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (maxAdView == null || container == null) {
            clientInvokingShowAd(placement,"AdView is null or AdContainer is null");
            return;
        }
        // The show is reported with a null reason when ready, or with "Ad Not Ready" otherwise; in
        // both cases the view is still attached below.
        clientInvokingShowAd(placement,isReady() ? null : "Ad Not Ready");

        // When the memory limit is reached, the show has already been reported above but the view
        // is never attached.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventReporter.logMemoryLimited("mrec", adUnitId, placement, mTag);
            return;
        }

        if (autoRefresh) {
            maxAdView.startAutoRefresh();
        }
        maxAdView.setVisibility(View.VISIBLE);
        // An Android View can have only one parent, so the view is detached from any earlier
        // container first; otherwise addView throws IllegalStateException.
        ViewParent parent = maxAdView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(maxAdView);
        }
        // Clears the container so the MREC ends up as its only child.
        container.removeAllViews();
        container.addView(maxAdView);
        super.showAd(container,placement);
    }

    /**
     * Both outcomes go on to a MAX load, with the APS error or response passed as a local extra
     * parameter. The null checks skip the load if destroyAd ran while the APS request was pending.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            // getPlacementForClicked and getTagForClicked return the same placement and mTag as
            // the success path; the duration is measured from apsRequestTime, which loadLayer
            // sets.
            AdEventReporter.logApsFinish("mrec", adUnitId, getPlacementForClicked(), null, getDurationSinceRequest(apsRequestTime), "Failed", getTagForClicked());
            if (null != maxAdView) {
                maxAdView.setLocalExtraParameter("amazon_ad_error", error);
                reloadAd();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdEventReporter.logApsFinish("mrec", adUnitId, getPlacementForShow(), null, getDurationSinceRequest(apsRequestTime), "success", getTagForSuccess());
            if (null != maxAdView) {
                maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                reloadAd();
            }
        }
    };

    /**
     * Turns MAX view events into AdEventReporter events and mInternalAdListener calls; every
     * callback uses the view built by the latest loadLayer.
     */
    public final MaxAdViewAdListener maxListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Set before the listeners are notified, so a show triggered from onAdLoaded sees
            // isReady true.
            setReady(true);
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallTitle = waterfall == null ? null : waterfall.getName();
            // A missing waterfall is reported as a null name and -1 for the response count and
            // latency; the other callbacks use the same defaults.
            int responseSize = waterfall == null ? -1 : waterfall.getNetworkResponses().size();
            long latency = waterfall == null ? -1 : waterfall.getLatencyMillis();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(adUnitId,
                        getPlacementForLoaded(),
                        getLoadedDuration(mRequestTimestamp),
                        maxAd.getSize().toString(),
                        maxAd.getNetworkName(),
                        waterfallTitle,
                        responseSize,
                        latency,
                        maxAd.getCreativeId(),
                        maxAd.getRevenue());
            }
            // The creative id here comes from the inherited mCreativeId through getCreativeId,
            // while the internal listener above receives maxAd.getCreativeId().
            AdEventReporter.postAdAdapterLoaded("mrec",
                    adUnitId,
                    getPlacementForLoadedEvent(),
                    getLoadedEventDuration(mRequestTimestamp),
                    null,
                    maxAd.getNetworkName(),
                    waterfallTitle,
                    responseSize,
                    latency,
                    getCreativeId(),
                    maxAd.getRevenue(),
                    getTagForLoaded());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The adUnitId used in this method is the callback's parameter, which shadows the
            // field.
            setReady(false);
            String loadPlacement = getPlacementForLoadFailed();
            AdEventReporter.logAdAdapterFailed("mrec", adUnitId, loadPlacement, error.getMessage(), getLoadFailedDuration(mRequestTimestamp), getTagForLoadFailed());
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdLoadFailed(adUnitId, "" + error.getCode(), error.getMessage(), getMaxPlacement(), getMaxDuration(mRequestTimestamp));
            }

            // Fall back to the next ad unit while one is left
            if (layers < mAdUnitIds.size() - 1) {
                // For example, with 3 ids: a failure at layer 0 loads index 1, and a failure at
                // layer 1 loads index 2; a failure at layer 2 stops the chain because 2 < 2 is
                // false, leaving ready false.
                loadLayer();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            // The event receives placement, but the internal listener receives mShowPlacement, the
            // placement passed at show time.
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallTitle = waterfall == null ? null : waterfall.getName();
            int responseSize = waterfall == null ? -1 : waterfall.getNetworkResponses().size();
            AdEventReporter.postAdAdapterClicked("mrec",
                    adUnitId,
                    getPlacementForClickedEvent(),
                    maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallTitle,
                    responseSize,
                    maxAd.getCreativeId(),
                    maxAd.getRevenue(),
                    getTagForClickedEvent(),
                    getTagForClickedCallback());
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdClicked(adUnitId, getShowPlacementForClicked(), maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallTitle, responseSize, maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallTitle = waterfall == null ? null : waterfall.getName();
            int responseSize = waterfall == null ? -1 : waterfall.getNetworkResponses().size();
            // The display-failure duration is measured from mRequestTimestamp, the load request
            // time, not from the time of the show.
            AdEventReporter.postAdAdapterShowFailed("mrec",
                    adUnitId,
                    getPlacementForDisplayFailed(),
                    maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallTitle,
                    responseSize,
                    maxAd.getCreativeId(),
                    error.getMessage(),
                    getDisplayFailedDuration(
                            getRequestTimestampForDisplayFailed()),
                    getTagForDisplayFailed(),
                    getTagForDisplayFailedCallback());
            if (null != mInternalAdListener) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, error.getMessage(), getShowPlacementForDisplayFailed(), maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallTitle, responseSize, maxAd.getCreativeId(), getHiddenRequestDuration(getRequestTimestampForHidden()));
            }
        }

        // Reports the impression with latency; the revenue amount is logged separately by the
        // revenue listener set in loadLayer.
        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallTitle = waterfall == null ? null : waterfall.getName();
            int responseSize = waterfall == null ? -1 : waterfall.getNetworkResponses().size();
            long latency = waterfall == null ? -1 : waterfall.getLatencyMillis();
            AdEventReporter.postAdAdapterShown("mrec",
                    adUnitId,
                    getPlacementForDisplayed(),
                    null,
                    maxAd.getNetworkName(),
                    waterfallTitle,
                    responseSize,
                    latency,
                    maxAd.getCreativeId(),
                    maxAd.getRevenue(),
                    getTagForDisplayed(),
                    getTagForDisplayedEvent());
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, getShowPlacementForDisplayed(), maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallTitle, responseSize, latency, maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallTitle = waterfall == null ? null : waterfall.getName();
            int responseSize = waterfall == null ? -1 : waterfall.getNetworkResponses().size();
            long latency = waterfall == null ? -1 : waterfall.getLatencyMillis();

            // The close duration runs from mShowingTimestamp, so it measures how long the ad was
            // on screen.
            AdEventReporter.postAdAdapterClose("mrec",
                    adUnitId,
                    getPlacementForHidden(),
                    maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallTitle,
                    responseSize,
                    latency,
                    maxAd.getCreativeId(),
                    maxAd.getRevenue(),
                    getHiddenDuration(getShowingTimestamp()),
                    getTagForHidden(),
                    getTagForHiddenEvent());
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(adUnitId, getShowPlacementForHidden(), maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallTitle, responseSize, latency, maxAd.getCreativeId(), maxAd.getRevenue(), getHiddenEventDuration(getShowingTimestampForHidden()));
            }
        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            // An expand maps to onStart and a collapse to onStop, with no event reporting in
            // either case.
            if (null != mInternalAdListener) {
                mInternalAdListener.onStart();
            }
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            if (null != mInternalAdListener) {
                mInternalAdListener.onStop();
            }
        }
    };

    /**
     * Returns the assigned value, though no caller uses it.
     */
    private boolean setReady(boolean b) {
        return ready = b;
    }

    /**
     * Sets the "allow_pause_auto_refresh_immediately" extra parameter before stopping refresh;
     * this parameter is not put in mMaxExtraParameterMap, so views built later get it only when
     * this method runs on them.
     */
    public final void pauseAutoRefresh() {
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    public final void loadLayer() {
        // Precondition: layers + 1 must be a valid index, because get throws
        // IndexOutOfBoundsException otherwise, for example on an empty mAdUnitIds. loadAdInternal
        // starts at 0, and the failure path advances only while the index is below the last one.
        layers = layers + 1;
        // For example, with 3 ids and layers 2, the result is true (the last layer); with layers 0
        // or 1 it is false.
        isLastLayers = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request MaxMrecAdHelper frequency " + layers + ", id = " + adUnitId);

        // The previous layer's view is destroyed before it is replaced, so only one view is ever
        // alive.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC, mActivity);
        // Stored extra parameters and the listener are attached before any load, so the first
        // request already carries them.
        applyExtraParameters(maxAdView);
        maxAdView.setListener(maxListener);
        maxAdView.setRevenueListener(maxAd -> AdEventReporter.logMaxImpressionRevenue(maxAd, mShowPlacement));
        // 300x250 dp is converted to pixels; for example, at density 2.0 the size becomes 600x500
        // px.
        int width = AppLovinSdkUtils.dpToPx(mActivity, 300);
        int height = AppLovinSdkUtils.dpToPx(mActivity, 250);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The MAX placement is set only when one was passed; otherwise the view keeps its default.
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }
        AdViewConfigurer.getInstance().configure(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // On the last layer an APS bid is requested first; the MAX load follows in its callback
        if (OxApsAdManager.getInstance().shouldLoadApsMrec(mActivity)) {
            if (!mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1) {
                // This timestamp is the start point for the duration that apsCallback reports.
                // Returning here defers loadMaxAd to that callback, so the MAX load starts only
                // once one of the APS callbacks runs.
                apsRequestTime = System.currentTimeMillis();
                AdEventReporter.logApsRequest("mrec", adUnitId, placement, mTag);
                OxApsAdManager.getInstance().loadApsMrecAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
                return;
            }
        }
        loadMaxAd();
    }

    public final void loadMaxAd() {
        // The pause is applied before loadAd, so a view built while refresh is off never starts
        // refreshing on its own.
        if (!autoRefresh) {
            pauseAutoRefresh();
        }
        // Requires a non-null maxAdView; both callers reach this line only after loadLayer has
        // built the view, or after the APS callback's null check.
        maxAdView.loadAd();
    }

    private void reloadAd() {
        loadMaxAd();
    }

    /**
     * These private accessors return placement, mShowPlacement, mTag, mCreativeId or a timestamp
     * unchanged, and every duration helper delegates to the inherited getDuration with the
     * timestamp it is given.
     */
    private String getPlacementForClicked() {
        return placement;
    }

    private long getDurationSinceRequest(long apsRequestTime) {
        return getDuration(apsRequestTime);
    }

    private long getTagForClicked() {
        return mTag;
    }

    private String getPlacementForShow() {
        return placement;
    }

    private long getTagForSuccess() {
        return mTag;
    }

    private String getPlacementForLoaded() {
        return placement;
    }

    private long getLoadedDuration(long requestTimestamp) {
        return getDuration(requestTimestamp);
    }

    private String getPlacementForLoadedEvent() {
        return placement;
    }

    private long getLoadedEventDuration(long requestTimestamp) {
        return getDuration(requestTimestamp);
    }

    private long getTagForLoaded() {
        return mTag;
    }

    private String getPlacementForDisplayed() {
        return placement;
    }

    private long getTagForDisplayed() {
        return mTag;
    }

    private long getTagForDisplayedEvent() {
        return mTag;
    }

    /**
     * The mShowPlacement accessors feed only the internal listener calls, while the placement
     * accessors feed the reported events.
     */
    private String getShowPlacementForDisplayed() {
        return mShowPlacement;
    }

    private String getPlacementForHidden() {
        return placement;
    }

    private long getHiddenDuration(long showingTimestamp) {
        return getDuration(showingTimestamp);
    }

    private long getTagForHidden() {
        return mTag;
    }

    private long getTagForHiddenEvent() {
        return mTag;
    }

    private String getShowPlacementForHidden() {
        return mShowPlacement;
    }

    private long getHiddenEventDuration(long showingTimestampForHidden) {
        return getDuration(showingTimestampForHidden);
    }

    private String getPlacementForLoadFailed() {
        return placement;
    }

    private long getLoadFailedDuration(long requestTimestamp) {
        return getDuration(requestTimestamp);
    }

    private long getTagForLoadFailed() {
        return mTag;
    }

    private String getMaxPlacement() {
        return placement;
    }

    private long getMaxDuration(long requestTimestamp) {
        return getDuration(requestTimestamp);
    }

    private long getDisplayFailedDuration(long requestTimestamp) {
        return getDuration(requestTimestamp);
    }

    private String getPlacementForDisplayFailed() {
        return placement;
    }

    private long getTagForDisplayFailed() {
        return mTag;
    }

    private long getTagForDisplayFailedCallback() {
        return mTag;
    }

    private String getShowPlacementForDisplayFailed() {
        return mShowPlacement;
    }

    private long getHiddenRequestDuration(long requestTimestampForHidden) {
        return getDuration(requestTimestampForHidden);
    }

    private long getRequestTimestampForHidden() {
        return mRequestTimestamp;
    }

    private String getPlacementForClickedEvent() {
        return placement;
    }

    private long getTagForClickedEvent() {
        return mTag;
    }

    private long getTagForClickedCallback() {
        return mTag;
    }

    private String getShowPlacementForClicked() {
        return mShowPlacement;
    }

    private long getRequestTimestampForDisplayFailed() {
        return mRequestTimestamp;
    }

    private long getShowingTimestampForHidden() {
        return mShowingTimestamp;
    }

    private String getCreativeId() {
        return mCreativeId;
    }

    private long getShowingTimestamp() {
        return mShowingTimestamp;
    }

    /**
     * Set when an APS request starts on the last layer; it is read only by apsCallback.
     */
    public long apsRequestTime;

    /**
     * Replays every stored parameter onto a freshly built view; an empty map returns at once, and
     * later puts to the map reach this view only through setExtraParametersForMax.
     */
    public void applyExtraParameters(MaxAdView adView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
