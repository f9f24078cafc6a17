/*
 * Base for MREC helpers that turns ad callbacks into status fields, AdEventReporter events and
 * calls on the caller's MrecAdListener. createAd picks the MAX or AdMob subclass from the
 * mediation platform setting. This class stamps each load with a request time and event tag,
 * checks load and show restrictions, and logs show limits with the last error code. Load, display,
 * click and close events are reported and forwarded only while a listener is set, and destroyAd
 * clears it, so callbacks after destroy go nowhere.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.InternalAdListener;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;

public abstract class OxMrecAdHelper extends BaseAdHelper implements IBannerAd {
    private static final String TAG = "OxMrecAd";
    private MrecAdListener mAdListener;
    /**
     * mAdStatus, mErrorCode, mNetworkName and mCreativeId are updated whether or not a listener is
     * set; reporting and forwarding need one.
     */
    protected InternalAdListener mInternalAdListener = new InternalAdListener() {
        @Override
        public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
            AdLog.logDebugWithTag(OxMrecAdHelper.TAG, "Ad loaded for " + adUnitId);
            OxMrecAdHelper.this.mNetworkName = network;
            OxMrecAdHelper.this.mCreativeId = creativeId;
            OxMrecAdHelper.this.mAdStatus = "Ad load success";
            // A successful load clears the last error code, which every show-limit report
            // includes.
            OxMrecAdHelper.this.mErrorCode = "";
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.postAdLoaded("mrec", adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdLoaded();
            }
            // Past the remote memory limit, the loaded MREC is hidden at once and the limit
            // logged, after the listener has already heard it loaded.
            if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
                OxMrecAdHelper.this.hideAd();
                AdEventReporter.logMemoryLimited("mrec", adUnitId, placement, OxMrecAdHelper.this.mTag);
            }
        }

        @Override
        public void onAdOpened() {
            if (OxMrecAdHelper.this.mAdListener != null) {
                OxMrecAdHelper.this.mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorCode, String error, String placement, long duration) {
            AdLog.logDebugWithTag(OxMrecAdHelper.TAG, "Ad failed to load for " + adUnitId + ", error info: " + error);
            OxMrecAdHelper.this.mAdStatus = "Ad load failed";
            OxMrecAdHelper.this.mErrorCode = errorCode;
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.logAdFailed("mrec", adUnitId, placement, error, duration, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
            AdLog.logDebugWithTag(OxMrecAdHelper.TAG, "Ad displayed for " + adUnitId);
            OxMrecAdHelper.this.mAdStatus = "Ad has already shown";
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.postAdShown("mrec", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdDisplayed();
            }
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String error, String placement, String adSize, String network, String waterfall, int networkCount, String creativeId, long duration) {
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.logAdShowFailed("mrec", adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, error, duration, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdDisplayFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, String creativeId, double revenue) {
            AdLog.logDebugWithTag(OxMrecAdHelper.TAG, "Ad clicked for " + adUnitId);
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.logAdClick("mrec", adUnitId, placement, adSize, network, waterfall, networkCount, creativeId, revenue, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdClicked();
            }
        }

        @Override
        public void onStop() {
            if (OxMrecAdHelper.this.mAdListener != null) {
                OxMrecAdHelper.this.mAdListener.onAdCollapsed();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String placement, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue, long showDuration) {
            if (OxMrecAdHelper.this.mAdListener != null) {
                AdEventReporter.postAdClosed("mrec", adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId, revenue, showDuration, OxMrecAdHelper.this.mTag);
                OxMrecAdHelper.this.mAdListener.onAdClosed();
            }
        }

        @Override
        public void onStart() {
            if (OxMrecAdHelper.this.mAdListener != null) {
                OxMrecAdHelper.this.mAdListener.onAdExpanded();
            }
        }
    };

    public OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        // Mediation platform 0 selects the MAX subclass; any other value selects AdMob.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new MaxMrecAd(activity, adUnitId);
        }
        return new AdmobMrecAdHelper(activity, adUnitId);
    }

    @Override
    public void clientInvokingShowAd(String placement, String reason) {
        // Only the "Ad Not Ready" reason gets the limitation detail appended; the log also carries
        // the time since the last show failure and the current readiness.
        if ("Ad Not Ready".equals(reason)) {
            reason = appendLimitation(reason);
        }
        AdEventReporter.logAdShowLimited("mrec", this.adUnitId, placement, reason, getDuration(this.mLastShowFailedTimestamp), isReady(), this.mTag, this.mErrorCode);
        super.clientInvokingShowAd(placement, reason);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + this.adUnitId);
        // Clearing the listener after super.destroyAd stops later callbacks from being forwarded
        // or reported.
        this.mAdListener = null;
        this.mAdStatus = "Ad is idle";
    }

    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAdInternal(String placement) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + this.adUnitId);
        this.mAdStatus = "Ad is loading";
        // mTag gets a fresh timestamp per load and tags every event of that request; the request
        // log carries the whole configured id list.
        this.mRequestTimestamp = System.currentTimeMillis();
        this.mTag = System.currentTimeMillis();
        AdEventReporter.logAdRequest("mrec", this.mAdUnitIds.toString(), placement, this.mTag);
    }

    public void onClientShowingLimitation(String reason) {
        onClientShowingLimitation(null, reason);
    }

    public void setAdListener(MrecAdListener mrecAdListener) {
        this.mAdListener = mrecAdListener;
    }

    @Override
    public void showAd(ViewGroup viewGroup, String placement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + this.adUnitId);
        this.mShowPlacement = placement;
        // Only records the placement and logs the attempt with the network and creative id from
        // the last load; nothing is attached to viewGroup here.
        AdEventReporter.logAdShowing("mrec", this.adUnitId, placement, this.mNetworkName, this.mCreativeId, this.mTag);
    }

    public void callLoadRestrict() {
        // Restricted loads are reported as failures only when a listener is set.
        if (this.mAdListener != null) {
            AdEventReporter.logAdFailed("mrec", this.adUnitId, this.placement, "Ad Load Restrict", getDuration(this.mRequestTimestamp), this.mTag);
            this.mAdListener.onAdLoadFailed(this.adUnitId, "Ad Load Restrict");
        }
    }

    public void callShowRestrict() {
        // The show-limited event is logged even without a listener; the failure event and callback
        // need one.
        AdEventReporter.logAdShowLimited("mrec", this.adUnitId, this.placement, "Ad Show Restrict", getDuration(this.mLastShowFailedTimestamp), isReady(), this.mTag, this.mErrorCode);
        if (this.mAdListener != null) {
            AdEventReporter.logAdFailed("mrec", this.adUnitId, this.placement, "Ad Show Restrict", getDuration(this.mRequestTimestamp), this.mTag);
            this.mAdListener.onAdDisplayFailed(this.adUnitId, "Ad Show Restrict");
        }
    }

    @Override
    public void loadAd(String placement) {
        // A restricted load stops here, and super.loadAd is not called.
        if (AdRestrictManager.getInstance().isLoadRestricted("mrec")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + this.adUnitId);
            callLoadRestrict();
            return;
        }
        super.loadAd(placement);
    }

    public void onClientShowingLimitation(String placement, String reason) {
        // Unlike clientInvokingShowAd, any reason gets the limitation detail appended when the ad
        // is not ready.
        if (!isReady()) {
            reason = appendLimitation(reason);
        }
        AdEventReporter.logAdShowLimited("mrec", this.adUnitId, placement, reason, getDuration(this.mLastShowFailedTimestamp), isReady(), this.mTag, this.mErrorCode);
    }
}
