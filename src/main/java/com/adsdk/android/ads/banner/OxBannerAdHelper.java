/*
 * Base for banner helpers: it picks the mediation-specific subclass, gates loading and showing
 * through AdRestrictManager, and turns InternalAdListener callbacks from the subclass into reports
 * and BannerAdListener calls for the app. Subclasses call super.loadAdInternal first to stamp the
 * request time and tag, and super.showAd last to record the show placement. The callbacks update
 * mAdStatus, mErrorCode, mNetworkName and mCreativeId, and the per-event reports in
 * mInternalAdListener are made only while a BannerAdListener is set.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.core.InternalAdListener;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;

/**
 * description: 广告模块的代理类
 */
public abstract class OxBannerAdHelper extends BaseAdHelper implements IBannerAd {

    private static final String TAG = "OxBannerAd";

    /**
     * A platform value of 0 selects MaxBannerAdHelper; every other value selects
     * AdmobBannerAdHelper.
     */
    public static OxBannerAdHelper createAd(Activity activity, String adUnitId) {
        final int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        if (mediationPlatform == 0) {
            return new MaxBannerAdHelper(activity, adUnitId);
        } else {
            return new AdmobBannerAdHelper(activity, adUnitId);
        }
    }


    /**
     * Cleared by destroyAd, so callbacks after destroy reach no app listener and skip their
     * reports.
     */
    private BannerAdListener mAdListener;

    protected boolean mAdaptive = true;

    /**
     * Subclasses send their SDK events here; it updates status fields and passes each event on to
     * mAdListener.
     */
    protected InternalAdListener mInternalAdListener = new InternalAdListener() {
        @Override
        public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String networkName, String waterfall, int networkCount, long latency, String creativeId, double revenueValue) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            mErrorCode = "";
            if (mAdListener != null) {
                AdEventReporter.postAdLoaded("banner", adUnitId, placement, duration,
                        adSize, networkName, waterfall, networkCount, latency, creativeId, revenueValue, mTag);
                mAdListener.onAdLoaded();
            }
            // Runs whether or not a listener is set. When the banner memory limit is reached, the
            // ad that just loaded is hidden through hideAd right after the success callback.
            if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
                hideAd();
                AdEventReporter.logMemoryLimited("banner", adUnitId, placement, mTag);
            }
        }

        @Override
        public void onStop() {
            // onStop is passed on as a collapse, and onStart below as an expand.
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorCode, String errorMsg, String placement, long duration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorMsg);
            mAdStatus = "Ad load failed";
            mErrorCode = errorCode;
            if (mAdListener != null) {
                AdEventReporter.logAdFailed("banner", adUnitId, placement, errorMsg, duration, mTag);
                mAdListener.onAdLoadFailed(adUnitId, errorMsg);
            }
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placement, final String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                AdEventReporter.postAdShown("banner", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, mTag);
                mAdListener.onAdDisplayed();
            }
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, String creativeId, double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventReporter.logAdClick("banner", adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue, mTag);
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue, long showDuration) {
            if (mAdListener != null) {
                AdEventReporter.postAdClosed("banner", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration, mTag);
                mAdListener.onAdClosed();
            }
        }

        @Override
        public void onStart() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

    };


    public OxBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Refusals are reported and passed on only when an app listener is set; otherwise nothing is
     * logged.
     */
    public void callLoadRestrict() {
        final String errorMessage = "Ad Load Restrict";
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("banner", adUnitId, placement,
                    errorMessage, getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, errorMessage);
        }
    }

    public void loadAd() {
        // A null placement is passed on, so reports carry no placement.
        loadAd(null);
    }

    @Override
    public void loadAdInternal(String pType) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        // mTag ties together every report from this request; a new load replaces it.
        mTag = System.currentTimeMillis();
        AdEventReporter.logAdRequest("banner", mAdUnitIds.toString(), pType, mTag);
    }

    /**
     * A true result from isLoadRestricted refuses the request and reports it as a failure. The base
     * loadAd runs only otherwise.
     */
    @Override
    public void loadAd(String pType) {
        if (AdRestrictManager.getInstance().isLoadRestricted("banner")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        super.loadAd(pType);
    }

    /**
     * Same as the two-argument form with a null placement.
     */
    public void onClientShowingLimitation(String cause) {
        onClientShowingLimitation(null, cause);
    }

    public void callShowRestrict() {
        final String errorMessage = "Ad Show Restrict";
        // This show-limit report runs always; the failure report and onAdDisplayFailed need a
        // listener.
        AdEventReporter.logAdShowLimited("banner", adUnitId, placement,
                errorMessage, getDuration(mLastShowFailedTimestamp),isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("banner", adUnitId, placement, errorMessage, getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, errorMessage);
        }
    }

    public void onClientShowingLimitation(String placement, String cause) {
        // When the ad is not ready, the cause goes through appendLimitation before it is reported.
        if (!isReady()) {
            cause = appendLimitation(cause);
        }
        AdEventReporter.logAdShowLimited("banner", adUnitId, placement, cause,
                getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }


    @Override
    public void clientInvokingShowAd(String placement, String error) {
        // Only the exact "Ad Not Ready" text goes through appendLimitation; other errors,
        // including null, are reported unchanged.
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        AdEventReporter.logAdShowLimited("banner", adUnitId, placement, error,
                getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(placement, error);
    }

    @Override
    public void showAd(ViewGroup viewGroup, String placement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        mShowPlacement = placement;
        AdEventReporter.logAdShowing("banner", adUnitId, placement, mNetworkName, mCreativeId, mTag);
    }


    @Override
    public void destroyAd() {
        // The base cleanup runs first, then the app listener is dropped and the status returns to
        // idle.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    public void setAdListener(BannerAdListener mAdListener) {
        this.mAdListener = mAdListener;
    }


    /**
     * Read by getAdSize when the view is built, so set it before loading.
     */
    public void setAdaptive(boolean mAdaptive) {
        this.mAdaptive = mAdaptive;
    }
}
