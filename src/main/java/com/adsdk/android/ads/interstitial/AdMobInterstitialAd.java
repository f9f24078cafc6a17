/*
 * Loads and shows a Google Mobile Ads interstitial for one ad unit on top of the base helper, and
 * reports load, show and failure events to the base listener. loadAdInternal starts a load on the
 * UI thread with an AdMobLoadCallback. That callback either stores the loaded ad back here through
 * the static accessors or schedules a backoff retry on the shared handler, using this object as
 * the token. A ConnectivityMonitor cancels those pending retries when the network drops, and
 * reloads at once when the network returns after failures. showAd checks the network, readiness
 * and a memory limit before showing the stored ad after a short delay, and destroyAd clears the
 * ad, cancels retries and releases the monitor.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.core.AdEventTracker;
import com.adsdk.core.AdHandlerProvider;
import com.adsdk.core.AppNameResolver;
import com.adsdk.core.ConnectivityMonitor;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdMobInterstitialAd extends OxInterstitialAdHelper {

    /**
     * Set by the load callback on success and set to null after a failed load or by destroyAd;
     * isReady and showAd depend on it.
     */
    public InterstitialAd interstitialAd;
    /**
     * Counts failed loads since the last success; zero means no retry is in progress, which the
     * connectivity listener uses to decide whether to reload.
     */
    public int retryCount;
    public final ConnectivityMonitor connectivityMonitor;

    public AdMobInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        connectivityMonitor = new ConnectivityMonitor(activity);
        connectivityMonitor.setListener(isNetworkAvailable -> {
            if (!isNetworkAvailable) {
                // Clears this helper's pending retries on the shared handler.
                AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
            } else {
                // Only reacts when a failed load is waiting for a retry, so a helper with a loaded
                // ad is not reloaded just because the network came back.
                if (this.retryCount != 0) {
                    AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
                    // Cancelling the delayed retry and loading now replaces the backoff wait, for
                    // example the 32 s wait after the fifth failure; resetting retryCount makes a
                    // later failure start again at 2 s.
                    if (this.mReload) {
                        this.retryCount = 0;
                        loadAdInternal(this.mLoadPlacement);
                    }
                }
            }
        });
    }

    // Static accessors used by the load and full screen callbacks.

    public static int getRetryCount(AdMobInterstitialAd helper) {
        return helper.retryCount;
    }

    /**
     * Post-increment returns the count before adding one, so callers that need the new value read
     * it again, as the load callback does.
     */
    public static int incrementRetryCount(AdMobInterstitialAd helper) {
        return helper.retryCount++;
    }

    public static InterstitialAd getInterstitialAd(AdMobInterstitialAd helper) {
        return helper.interstitialAd;
    }

    public static String getAdUnitIdForShowFailed(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static String getShowPlacementForShowFailed(AdMobInterstitialAd helper) {
        return helper.mShowPlacement;
    }

    public static String getAdUnitIdForShowed(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static String getAdUnitIdForLoaded(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static long getLoadRequestTimestamp(AdMobInterstitialAd helper) {
        return helper.mRequestTimestamp;
    }

    public static String getAdUnitIdForLoadFailed(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static long getLoadRequestTimestampForRetry(AdMobInterstitialAd helper) {
        return helper.mRequestTimestamp;
    }

    public static String getAdUnitIdForPaid(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static String getAdUnitIdForDismissed(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static String getShowPlacementForPaid(AdMobInterstitialAd helper) {
        return helper.mShowPlacement;
    }

    public static String getShowPlacementForDismissed(AdMobInterstitialAd helper) {
        return helper.mShowPlacement;
    }

    public static long getShowingTimestamp(AdMobInterstitialAd helper) {
        return helper.mShowingTimestamp;
    }

    public static String getAdUnitIdForClicked(AdMobInterstitialAd helper) {
        return helper.mAdUnitId;
    }

    public static String getShowPlacementForClicked(AdMobInterstitialAd helper) {
        return helper.mShowPlacement;
    }

    public static long getRequestTimestampForShowed(AdMobInterstitialAd helper) {
        return helper.mRequestTimestamp;
    }

    public static int setRetryCount(AdMobInterstitialAd helper, int retryCount) {
        helper.retryCount = retryCount;
        return retryCount;
    }

    public static long getRequestDuration(AdMobInterstitialAd helper, long timestamp) {
        return helper.getDuration(timestamp);
    }

    public static long getDurationForShowed(AdMobInterstitialAd helper, long timestamp) {
        return helper.getDuration(timestamp);
    }

    public static long getDurationForDismissed(AdMobInterstitialAd helper, long timestamp) {
        return helper.getDuration(timestamp);
    }

    public static InterstitialAd setInterstitialAd(AdMobInterstitialAd helper, InterstitialAd interstitialAd) {
        helper.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    public static long getElapsedSinceRequest(AdMobInterstitialAd helper, long timestamp) {
        return helper.getDuration(timestamp);
    }

    /**
     * load ad with AdMobLoadCallback instance.
     *
     * @param placement the ad placement
     */
    @Override
    public void loadAdInternal(String placement) {
        if (mActivity == null) {
            return;
        }
        // The base step and the SDK load both run on the UI thread, with the base call first; the
        // callback gets the placement so retries reuse it.
        mActivity.runOnUiThread(() -> {
            super.loadAdInternal(placement);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(mActivity,
                    mAdUnitId,
                    adRequest,
                    new com.adsdk.android.ads.interstitial.AdMobLoadCallback(this, placement));
        });
    }

    @Override
    public void destroyAd() {
        // The ad is dropped first so a pending delayed show finds null, then retries posted with
        // this object as token are cancelled, and the monitor is released before the base
        // teardown.
        interstitialAd = null;
        AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
        connectivityMonitor.release();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Ready needs both a loaded ad and a network connection, so a loaded ad reports not ready
        // while offline.
        return interstitialAd != null && AppNameResolver.isNetworkAvailable(mActivity);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // Offline is reported both through clientInvokingShowAd and as a display failure to
            // the listener.
            if (!AppNameResolver.isNetworkAvailable(mActivity)) {
                clientInvokingShowAd(placement, "Network unavailable");
                notifyDisplayFailed(placement, "Network unavailable");
                return;
            }

            // The network is known to be up here, so not ready means no loaded ad; this case goes
            // only to clientInvokingShowAd, with no display-failed event.
            if (!isReady()) {
                clientInvokingShowAd(placement, "Ad Not Ready");
                return;
            }
            // Reaching the interstitial memory limit blocks the show; it is tracked and reported
            // as a display failure.
            if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
                AdEventTracker.trackMemoryLimit("interstitial", mAdUnitId, placement);
                notifyDisplayFailed(placement, "Memory limit reached");
                return;
            }
            clientInvokingShowAd(placement, null);
            super.showAd(placement);
            // The show runs 100 ms after the base showAd, on a Handler tied to the UI looper
            // because this lambda runs there; the null check covers destroyAd or a failed reload
            // clearing the ad during that delay.
            new Handler().postDelayed(() -> {
                if (interstitialAd != null) {
                    interstitialAd.show(mActivity);
                }
            }, 100);
        });
    }

    public final void notifyDisplayFailed(String placement, String errorInfo) {
        if (mInternalAdListener != null) {
            // The ad source is the mediation adapter class name when an ad with response info
            // exists, otherwise null; the duration is measured from the last request timestamp.
            ResponseInfo responseInfo = interstitialAd == null ? null : interstitialAd.getResponseInfo();
            String adSource = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorInfo, placement, null, adSource, null,
                    0, null, getDuration(mRequestTimestamp));
        }
    }
}
