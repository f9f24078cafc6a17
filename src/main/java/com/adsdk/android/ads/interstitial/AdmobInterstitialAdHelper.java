/*
 * Loads and shows AdMob interstitial ads by walking a waterfall of ad unit ids, and passes load,
 * show, click, close and revenue events to an internal listener and to AdEventReporter.
 * loadAdInternal resets the layer index and calls loadLayer. On the UI thread, loadLayer moves to
 * the next id and starts a load, and each load failure moves on again until the last id has been
 * tried. A successful load stores the ad in interstitialAd and attaches the full-screen and
 * paid-event callbacks, and isReady only checks that field. showAd checks a restriction and a
 * memory limit, then shows the stored ad after a short delay; dismissing or destroying clears the
 * field.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.util.AppUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialAdHelper extends OxInterstitialAdHelper {
    /**
     * Holds the loaded ad, or null when there is none; onAdLoaded sets it, and load failure,
     * dismissal and destroyAd clear it.
     */
    public InterstitialAd interstitialAd;

    public AdmobInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        // The delayed show posted in showAd checks this field before showing, so a show still
        // pending when the helper is destroyed does nothing.
        interstitialAd = null;
        // Removes this helper's pending callbacks on the shared main-thread handler.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void loadAdInternal(String placement) {
        if (mActivity == null) {
            return;
        }
        this.isReturn = false;
        // A call made while a load is already RUNNING returns here without starting a second
        // waterfall pass.
        if (this.loadStatus == BaseAdHelper.LoadStatus.RUNNING) {
            return;
        } else {
            this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
        }
        this.placement = placement;
        // loadLayer increments before it reads the list, so starting at -1 makes the first request
        // use index 0.
        layers = -1;
        super.loadAdInternal(placement);
        AdLog.log("Request AdmobInterstitialAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadLayer();
    }

    // Requests the next ad unit id in the waterfall.
    public final void loadLayer() {
        mActivity.runOnUiThread(() -> {
            layers++;
            // With three ids this is true only when layers reaches 2; an empty list keeps it
            // false.
            isLastLayers = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
            adUnitId = mAdUnitIds.get(layers);
            AdLog.log("Request AdmobInterstitialAdHelper frequency " + layers + ", id = " + adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdEventReporter.logAdAdapterRequest("interstitial", AppUtils.getFirstFiveElements(mAdUnitIds).toString(), placement, layers, mTag);
            InterstitialAd.load(mActivity, adUnitId, adRequest, loadCallback);
        });
    }

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            interstitialAd = null;
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoadFailed(adUnitId, loadAdError.getCode() + "", loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            // With three ids, failures at layers 0 and 1 request the next id, while a failure at
            // layer 2 ends the pass without another request.
            if (layers < mAdUnitIds.size() - 1) {
                loadLayer();
            }
            AdEventReporter.logAdAdapterFailed("interstitial", adUnitId, placement, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            interstitialAd = ad;
            // The callbacks are attached here so that every later show, click, close and paid
            // event for this ad reaches the handlers below.
            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            interstitialAd.setOnPaidEventListener(paidEventListener);
            String adapter = ad.getResponseInfo().getMediationAdapterClassName();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, adapter, null, 0, 0L, null, 0.0);
            }
            AdEventReporter.postAdAdapterLoaded("interstitial", adUnitId, placement, getDuration(mRequestTimestamp), null, adapter, null, 0, 0L, null, 0.0, mTag);
        }
    };

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // A paid event can arrive after dismissal has already cleared the field, so the
            // adapter name falls back to "unknown".
            String adapter = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdEventReporter.logAdmobImpressionRevenue(adUnitId, "interstitial", adapter, adValue, mShowPlacement);
        }
    };

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ResponseInfo responseInfo = interstitialAd != null ? interstitialAd.getResponseInfo() : null;
            String adapter = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClicked("interstitial", adUnitId, placement, null, adapter, null, 0, null, 0.0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(adUnitId, placement, null, adapter, null, 0, null, 0.0);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            ResponseInfo responseInfo = interstitialAd != null ? interstitialAd.getResponseInfo() : null;
            String adapter = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClose("interstitial", adUnitId, placement, null, adapter, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);
            if (mInternalAdListener != null) {
                // The listener gets the show placement, while the reporter call above gets the
                // load placement.
                mInternalAdListener.onAdClosed(adUnitId, mShowPlacement, null, adapter, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp));
            }
            // Cleared only after both reports, so the adapter name could still be read above;
            // isReady turns false until the next load.
            interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            ResponseInfo responseInfo = interstitialAd != null ? interstitialAd.getResponseInfo() : null;
            String adapter = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            AdEventReporter.postAdAdapterShowFailed("interstitial", adUnitId, placement, null, adapter, null, 0, null, adError.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, adError.getMessage(), mShowPlacement, null, adapter, null, 0, null, getDuration(mRequestTimestamp));
            }
            // When reload is enabled, a failed show marks the reload and starts a fresh waterfall
            // for the same load placement.
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                loadAdInternal(placement);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            ResponseInfo responseInfo = interstitialAd.getResponseInfo();
            String adapter = responseInfo.getMediationAdapterClassName();

            AdEventReporter.postAdAdapterShown("interstitial", adUnitId, placement, null, adapter, null, 0, 0L, null, 0.0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, mShowPlacement, null, adapter, null, 0, 0L, null, 0.0);
            }
        }
    };

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String showPlacement) {
        // The restriction is checked before the activity, so callShowRestrict still runs when
        // there is no activity.
        if (AdRestrictManager.getInstance().isRestricted("interstitial")) {
            AdLog.log("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // Readiness is checked on the UI thread, and an ad that is not ready is reported to
            // clientInvokingShowAd with a reason instead of being shown.
            if (!isReady()) {
                clientInvokingShowAd(showPlacement, "Ad Not Ready");
                return;
            }
            // Once the interstitial memory limit is reached, the show is logged and reported as a
            // failure, and no ad is displayed.
            if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
                AdEventReporter.logMemoryLimited("interstitial", adUnitId, showPlacement, mTag);
                reportShowFailure(showPlacement, "Memory limit reached");
                return;
            }
            clientInvokingShowAd(showPlacement, null);
            super.showAd(showPlacement);
            // After a 100 ms delay the field is checked again, because dismissal or destroyAd may
            // have cleared it during the wait.
            new Handler().postDelayed(() -> {
                if (interstitialAd != null) {
                    interstitialAd.show(mActivity);
                }
            }, 100);
        });
    }

    /**
     * Sends a display failure to the listener only when one is set; the adapter name is null when
     * no ad is loaded.
     */
    public final void reportShowFailure(String showPlacement, String msg) {
        if (mInternalAdListener != null) {
            ResponseInfo responseInfo = interstitialAd == null ? null : interstitialAd.getResponseInfo();
            String adapter = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
            mInternalAdListener.onAdDisplayFailed(adUnitId, msg, showPlacement, null, adapter, null, 0, null, getDuration(mRequestTimestamp));
        }
    }
}
