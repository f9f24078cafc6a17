/*
 * Loads and shows AdMob app open ads for the shared open-ads base helper, trying a list of ad unit
 * ids in order. loadAdInternal resets the position in that list, and requestAd moves to the next
 * id and loads it on the activity's UI thread. loadCallback either stores the loaded ad or falls
 * through to the next id; after the last id fails it can schedule a delayed retry from the first
 * id. showAd checks restriction, readiness and memory, then shows the stored ad with
 * fullScreenCallback, which reports each display event and clears the ad when it is dismissed.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.MainThreadProvider;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.concurrent.TimeUnit;

public class AdmobOpenAdsHelper extends OxOpenAdsHelper {
    /**
     * The currently loaded ad; isReady depends only on it being non-null. It is cleared on
     * dismissal, on any load failure and in destroyAd, and replaced on each successful load.
     */
    public AppOpenAd ad;
    /**
     * Request tag from the latest loadAdInternal call. It is reused for fallback requests and
     * delayed retries, and sent with every reported event.
     */
    public String loadRequest;

    /**
     * Creates an AdMob app open ads helper.
     *
     * @param activity activity
     * @param ids      ad unit ids
     */
    public AdmobOpenAdsHelper(Activity activity, String ids) {
        super(activity, ids);
    }

    /**
     * Releases the loaded ad and cancels pending reload callbacks.
     */
    @Override
    public void destroyAd() {
        ad = null;
        // Clears this helper's scheduled retry load on the shared main handler; other helpers'
        // posts stay.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        super.destroyAd();
    }

    /**
     * If the ad is ready, you can call {@link #showAd(String)} to show the ad.
     *
     * @return If the ad is ready, return true
     */
    @Override
    public boolean isReady() {
        return ad != null;
    }

    /**
     * Load ad with request identification.
     *
     * @param request request identification, which would be reported when ad event happen.
     */
    @Override
    public void loadAdInternal(String request) {
        // requestAd and showing both run through the activity, so without one nothing is loaded.
        if (mActivity == null) {
            return;
        }

        loadRequest = placement = request;
        // requestAd pre-increments before reading the list, so -1 makes the first request use
        // index 0.
        layers = -1;

        super.loadAdInternal(loadRequest);

        AdLog.logDebug("Request AdmobOpenAdsHelper ，" + request + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestAd();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // This check runs before the activity and readiness checks, so a restricted call reports a
        // show restriction even when no ad is loaded.
        if (AdRestrictManager.getInstance().isShowRestricted("opneAds")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (mActivity == null) {
            return;
        }

        // Readiness and memory are checked on the UI thread, where the load callbacks also set and
        // clear the ad.
        mActivity.runOnUiThread(() -> {
            if (!isReady()) {
                clientInvokingShowAd(placement, "Ad Not Ready");
                return;
            }

            // Reported as a show failure through notifyShowFailed, while a missing ad is reported
            // through clientInvokingShowAd instead.
            if (OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
                AdEventReporter.logMemoryLimited("opneAds", adUnitId, placement, mTag);
                notifyShowFailed(placement, "Memory limit reached");
                return;
            }

            clientInvokingShowAd(placement, null);

            super.showAd(placement);

            // Show the ad after a short delay
            new Handler().postDelayed(() -> {
                // The ad is checked again because destroyAd or a load failure may clear it during
                // the 100 ms delay.
                if (ad != null) {
                    // Attached just before showing, so every display event for this ad reaches
                    // fullScreenCallback.
                    ad.setFullScreenContentCallback(fullScreenCallback);
                    ad.show(mActivity);
                }
            }, 100L);
        });
    }

    /**
     * One callback instance serves every id and every retry. The adUnitId field, set in requestAd,
     * tells which id this result belongs to.
     */
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(AppOpenAd ad) {
            super.onAdLoaded(ad);
            // Resets the backoff, so the next round of failures starts again at a 2 second delay.
            mRetryAttempt = 0;
            AdmobOpenAdsHelper.this.ad = ad;

            // report ad revenue
            AdmobOpenAdsHelper.this.ad.setOnPaidEventListener(adValue -> {
                String source = "unknown";
                if (AdmobOpenAdsHelper.this.ad != null) {
                    source = AdmobOpenAdsHelper.this.ad.getResponseInfo().getMediationAdapterClassName();
                }

                AdEventReporter.logAdmobImpressionRevenue(adUnitId, "openAds", source, adValue, mShowPlacement);
            });

            String source = AdmobOpenAdsHelper.this.ad.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.postAdAdapterLoaded("opneAds", adUnitId, loadRequest,
                    getDuration(mRequestTimestamp),
                    null, source, null, 0, 0L, null, 0.0, mTag);

            // internal callback
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(
                        adUnitId,
                        loadRequest,
                        getDuration(mRequestTimestamp),
                        null,
                        source,
                        null,
                        0,
                        0L,
                        null, 0.0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            AdEventReporter.logAdAdapterFailed("opneAds", adUnitId, loadRequest, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);

            // internal callback, only once the last ad unit id has failed
            if (mInternalAdListener != null && isLastLayers) {
                mInternalAdListener.onAdLoadFailed(
                        adUnitId,
                        loadAdError.getCode() + "",
                        loadAdError.getMessage(),
                        loadRequest,
                        getDuration(mRequestTimestamp));
            }

            // An earlier id falls back to the next one; the retry below starts again from the first.
            if (layers < mAdUnitIds.size() - 1) {
                // requestAd advances layers. With three ids, a failure at index 0 loads index 1. A
                // failure at index 2 fails 2 < 2 and falls to the retry branch.
                requestAd();
            } else if (mReload) {
                mIsReloadingInLoadFailed = true;
                mRetryAttempt++;

                // The exponent is capped by mMaxRetryAttempt. With attempts 1, 2 and 3 the delays
                // are 2 s, 4 s and 8 s. With a cap of 3, a fifth attempt still waits 8 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));
                // Posting with this helper as the token lets destroyAd cancel the retry.
                // loadAdInternal resets layers, so the retry starts from the first id.
                MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> loadAdInternal(loadRequest), AdmobOpenAdsHelper.this, SystemClock.uptimeMillis() + delayMillis);
            }

            // Runs after every failure, including intermediate ids, so isReady stays false while
            // later ids are still loading.
            AdmobOpenAdsHelper.this.ad = null;
        }
    };

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();

            // The source is read here, before the field is cleared at the end of this callback.
            // destroyAd may have cleared the ad already, and then source is null.
            ResponseInfo responseInfo = ad != null ? ad.getResponseInfo() : null;
            String source = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClose("opneAds", adUnitId, loadRequest, null, source, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(
                        adUnitId,
                        mShowPlacement,
                        null,
                        source,
                        null,
                        0,
                        0L,
                        null,
                        0.0,
                        getDuration(mShowingTimestamp));
            }

            // Set the reference to null so isReady() returns false.
            ad = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // The ad is not cleared here. A reload replaces it when the new load succeeds, and
            // durations are measured from the load request time.
            ResponseInfo responseInfo = ad != null ? ad.getResponseInfo() : null;
            String source = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterShowFailed("opneAds", adUnitId, loadRequest, null, source, null, 0, null, adError.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayFailed(
                        adUnitId,
                        adError.getMessage(),
                        mShowPlacement,
                        null,
                        source,
                        null,
                        0,
                        null,
                        getDuration(mRequestTimestamp));
            }

            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                // Starts a fresh pass from the first id using the same request tag.
                loadAdInternal(loadRequest);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            ResponseInfo responseInfo = ad != null ? ad.getResponseInfo() : null;
            String source = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            AdEventReporter.postAdAdapterShown("opneAds", adUnitId, loadRequest, null, source, null, 0, 0L, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(
                        adUnitId,
                        mShowPlacement,
                        null,
                        source,
                        null,
                        0,
                        0L,
                        null,
                        0.0);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            ResponseInfo responseInfo = ad != null ? ad.getResponseInfo() : null;
            String source = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClicked("opneAds", adUnitId, loadRequest, null, source, null, 0, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(adUnitId, loadRequest, null, source, null, 0, null, 0.0);
            }
        }
    };

    /**
     * Needs a next id in mAdUnitIds: callers either reset layers to -1 or have checked that layers
     * is below the last index. Reading the list and loading run on the UI thread.
     */
    public final void requestAd() {
        mActivity.runOnUiThread(() -> {
            adUnitId = mAdUnitIds.get(++layers);
            // Only the final id counts as last, which gates the listener's load-failure callback.
            isLastLayers = !mAdUnitIds.isEmpty() && (layers == mAdUnitIds.size() - 1);

            AdLog.logDebug("Request AdmobOpenAdsHelper frequency " + layers + ", id = " + adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            trackAdAdapterRequest("opneAds");

            AppOpenAd.load(
                    mActivity, adUnitId, adRequest,
                    loadCallback);
        });
    }

    /**
     * Tells only the internal listener, not AdEventReporter. The source comes from whatever ad is
     * currently stored and is null when none is.
     */
    public final void notifyShowFailed(String placement, String message) {
        if (mInternalAdListener != null) {
            ResponseInfo responseInfo = ad == null ? null : ad.getResponseInfo();
            String source = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onAdDisplayFailed(adUnitId, message, placement, null, source, null, 0, null, getDuration(mRequestTimestamp));
        }
    }
}
