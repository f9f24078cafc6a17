/*
 * Shows banner ads from the Google Mobile Ads SDK and walks mAdUnitIds as a fallback chain, one id
 * per attempt. loadAdInternal resets the layer index and calls loadAdRequest, which moves to the
 * next id, builds a fresh paused AdView and starts its load. The adListener sets ready on success
 * and, on failure, calls loadAdRequest again until the last id has been tried. showAd moves the
 * loaded view into the caller's container after restriction and memory checks, and hideAd,
 * stopAutoRefresh and startAutoRefresh pause or resume that same view. SDK events are reported and
 * passed on to mInternalAdListener from OxBannerAdHelper.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * description: admob 广告使用类
 */
public class AdmobBannerAdHelper extends OxBannerAdHelper {

    /**
     * Set true only in onAdLoaded, and cleared on each new load, on load failure and on destroy;
     * volatile so a write from a listener callback is visible to whichever thread calls isReady.
     */
    public volatile boolean ready;
    /**
     * Replaced by a new instance on every loadAdRequest and set to null by destroyAd.
     */
    public AdView adView;
    /**
     * Decides whether showAd resumes the view; since loadAdRequest leaves each new view paused, a
     * banner shown while this is false stays paused until startAutoRefresh.
     */
    public boolean autoRefresh = true;

    public AdmobBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String pType) {
        // The super call stamps mRequestTimestamp and mTag, which the load callbacks below use for
        // durations and report tags.
        super.loadAdInternal(pType);
        ready = false;
        this.placement = pType;
        // Starting at -1 makes the increment in loadAdRequest land on index 0, the first id in the
        // list.
        layers = -1;
        AdLog.logDebug("Request AdmobBannerAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadAdRequest();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        // A true result from isShowRestricted refuses the show.
        if (AdRestrictManager.getInstance().isShowRestricted("banner")) {
            AdLog.logDebug("show ad Restrict "+ adUnitId);
            callShowRestrict();
            return;
        }

        // A missing view or container is reported as a failed show attempt and nothing is
        // attached.
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // The attempt is reported before attaching; a view that is not ready is still attached,
        // only the reported error differs.
        clientInvokingShowAd(placement, isReady() ? null : "Ad Not Ready");
        // Past this point the attempt is already reported, so a reached memory limit only skips
        // attaching the view.
        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventReporter.logMemoryLimited("banner", adUnitId, placement, mTag);
            return;
        }
        if (autoRefresh) {
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);
        // A view can have one parent only, so the banner is taken out of any earlier container
        // before being added here.
        final ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        // Clearing the container first leaves the banner as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The super call records mShowPlacement, which the impression, click and paid callbacks
        // report.
        super.showAd(adContainer, placement);

    }

    @Override
    public void stopAutoRefresh() {
        this.autoRefresh = false;
        // The view stays paused until startAutoRefresh, and showAd no longer resumes it while the
        // flag is false.
        pauseAd();
    }

    @Override
    public void startAutoRefresh() {
        this.autoRefresh = true;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void hideAd() {
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        pauseAd();
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        // With the view gone, later showAd calls report an error and hideAd returns early; a new
        // load builds a new view.
        adView = null;
        ready = false;
        super.destroyAd();
    }

    /**
     * Runs once per layer; example with three ids: calls use index 0, 1 and 2, and isLastLayers
     * becomes true at index 2. The list must not be empty, since get(layers) would throw for index
     * 0.
     */
    public final void loadAdRequest() {
        layers++;
        isLastLayers = !mAdUnitIds.isEmpty() && layers == (mAdUnitIds.size() - 1);
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobBannerAdHelper frequency " + layers + ", id = " + adUnitId);
        // The previous view is destroyed before it is replaced, so only one view is held at a
        // time.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // New views start paused; only showAd with autoRefresh set, or startAutoRefresh, resumes
        // them.
        pauseAd();
        // The size is fixed here, so a later setAdaptive change takes effect from the next load.
        adView.setAdSize(getAdSize(mActivity));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);
        final AdRequest adRequest = new AdRequest.Builder().build();
        trackAdAdapterRequest("banner");
        adView.loadAd(adRequest);
    }

    public final void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * With an Activity and mAdaptive set, the width in dp is widthPixels divided by density, cut
     * to an int; example: 1080 px at density 2.75 gives 392.7, so 392 dp. Any other case falls
     * back to the fixed 320x50 banner size.
     */
    public final AdSize getAdSize(Context context) {
        if (context instanceof Activity && mAdaptive) {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Revenue is tagged with mShowPlacement, the show placement, and with adapter "unknown" when
     * there is no view or response info.
     */
    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            final String adapter = (adView != null && adView.getResponseInfo() != null) ? adView.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdEventReporter.logAdmobImpressionRevenue(adUnitId, "banner", adapter, adValue, mShowPlacement);
        }
    };

    /**
     * 详情请参考{@link com.google.android.gms.ads.AdListener}
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // ready is set before any report so a listener calling isReady from onAdLoaded sees
            // true.
            ready = true;
            final ResponseInfo responseInfo = adView.getResponseInfo();
            final String adapterName =responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterLoaded("banner", adUnitId, placement, getDuration(mRequestTimestamp),
                    null, adapterName, null, 0, 0L, null, 0.0, mTag);

            // Forwarded only while a view exists, so nothing reaches the app after destroyAd
            // cleared it.
            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdLoaded(adUnitId, placement,
                        getDuration(mRequestTimestamp), null, adapterName, null, 0, 0L, null, 0.0);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = adView.getResponseInfo();
            final String adapterName =responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            // This report uses the load placement, while the forwarded onAdDisplayed below uses
            // mShowPlacement.
            AdEventReporter.postAdAdapterShown("banner", adUnitId, placement, null, adapterName, "", 0, 0L, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, mShowPlacement, null, adapterName, "", 0, 0L, null, 0.0);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ResponseInfo responseInfo = adView.getResponseInfo();
            final String adapterName =responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClicked("banner", adUnitId, placement, null, adapterName,null, 0, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdClicked(adUnitId, mShowPlacement, null, adapterName, null, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = adView.getResponseInfo();
            final String adapterName =responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            // Show duration is measured from mShowingTimestamp, not from the request time.
            AdEventReporter.postAdAdapterClose("banner", adUnitId, placement, null, adapterName, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(adUnitId, placement,
                        null, adapterName, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp));
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            ready = false;
            AdEventReporter.logAdAdapterFailed("banner", adUnitId, placement, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null && adView != null) {
                // Each failed layer is forwarded, so the app listener gets onAdLoadFailed once per
                // id tried, even when a fallback load follows.
                mInternalAdListener.onAdLoadFailed(adUnitId, "" + loadAdError.getCode(),
                        loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // Example with three ids: a failure at layer 1 loads index 2; a failure at layer 2
            // tries nothing more.
            if (layers < mAdUnitIds.size() - 1) {
                loadAdRequest();
            }
        }
    };
}
