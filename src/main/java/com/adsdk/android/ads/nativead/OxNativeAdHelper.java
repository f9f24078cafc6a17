/*
 * Shared base for native ad helpers. It picks a concrete helper by mediation platform, guards
 * loading and showing with AdRestrictManager, and turns internal ad events into status fields,
 * AdEventReporter events and calls on the app's NativeAdListener. Subclasses feed events into
 * mInternalAdListener; that listener reaches the app only while a NativeAdListener is set, and
 * destroyAd clears it. loadAdInternal and showAd here only log and stamp state; subclasses call
 * them before doing the network-specific work.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdDisplay;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.InternalAdListener;
import com.adsdk.core.BaseAdHelper;

public abstract class OxNativeAdHelper extends BaseAdHelper implements AdDisplay {
    private static final String TAG = "OxNativeAd";
    /**
     * Layout and view ids used by subclasses to build the ad view; null means no view is built.
     */
    protected ViewBinder mViewBinder;
    /**
     * The app's listener; null after destroyAd, which silences every app callback and the events
     * reported with them.
     */
    private NativeAdListener mAdListener;

    /**
     * Returned by isReload; true unless a subclass changes it.
     */
    protected boolean mReload = true;


    public OxNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static OxNativeAdHelper createAd(Activity activity, String adUnitId) {
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // A platform value of 0 picks MaxNativeAdHelper; any other value picks
        // AdmobNativeAdHelper.
        if (mediationPlatform == 0) {
            return new MaxNativeAdHelper(activity, adUnitId);
        }
        return new AdmobNativeAdHelper(activity, adUnitId);
    }

    /**
     * Status fields are updated whether or not an app listener is set, but app-level reporting and
     * callbacks happen only when one is set.
     */
    protected InternalAdListener mInternalAdListener = new InternalAdListener() {
        @Override
        public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            mNetworkName = network;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            // Cleared so a later show failure does not carry the error code of an earlier failed
            // load.
            mErrorCode = "";
            if (mAdListener != null) {
                AdEventReporter.postAdLoaded("native", adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue, mTag);
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + error);
            mAdStatus = "Ad load failed";
            mErrorCode = errorCode;
            if (mAdListener != null) {
                AdEventReporter.logAdFailed("native", adUnitId, placement, error, duration, mTag);
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            // Stamped here so onAdClosed in a subclass can report how long the ad was shown.
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                AdEventReporter.postAdShown("native", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, mTag);
                mAdListener.onAdDisplayed();
            }
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, String creativeId, double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventReporter.logAdClick("native", adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue, mTag);
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue, long showDuration) {
            // Closing does not change mAdStatus; it stays "Ad has already shown".
            if (mAdListener != null) {
                AdEventReporter.postAdClosed("native", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration, mTag);
                mAdListener.onAdClosed();
            }
        }
    };

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd(){
        loadAd(null);
    }

    @Override
    public void loadAdInternal(String from) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        // A fresh tag per request ties together all the events reported for this load and its
        // show.
        mTag = System.currentTimeMillis();
        AdEventReporter.logAdRequest("native", mAdUnitIds.toString(), from, mTag);
    }

    @Override
    public void clientInvokingShowAd(String from, String errorCode) {
        // Only the not-ready case is passed through appendLimitation before being reported.
        if ("Ad Not Ready".equals(errorCode)) {
            errorCode = appendLimitation(errorCode);
        }
        AdEventReporter.logAdShowLimited("native", adUnitId, from, errorCode, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(from, errorCode);
    }

    public void onClientShowingLimitation(String errorCode) {
        onClientShowingLimitation(null, errorCode);
    }

    public void onClientShowingLimitation(String from, String errorCode) {
        // The error code is passed through appendLimitation only when no ad is ready.
        if (!isReady()) {
            errorCode = appendLimitation(errorCode);
        }
        AdEventReporter.logAdShowLimited("native", adUnitId, from, errorCode, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    public void setAdListener(NativeAdListener listener) {
        mAdListener = listener;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public void showAd(ViewGroup container, String from) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        // Kept so revenue events reported after the show carry the placement it was shown at.
        mShowPlacement = from;
        AdEventReporter.logAdShowing("native", adUnitId, from,mNetworkName,mCreativeId, mTag);
    }



    /**
     * The failure is reported and delivered only when an app listener is set.
     */
    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("native", adUnitId, placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, "Ad Load Restrict");
        }
    }

    public void callShowRestrict() {
        // The show limitation is logged whether or not a listener is set; the failure event and
        // callback need one.
        AdEventReporter.logAdShowLimited("native", adUnitId, placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("native", adUnitId, placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    @Override
    public void loadAd(String from) {
        // A restricted load is reported as a failure and the base load is never started.
        if (AdRestrictManager.getInstance().isLoadRestricted("native")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        super.loadAd(from);
    }

}
