/*
 * Receives the result of one interstitial load started by AdMobInterstitialAd and writes it back
 * to that owner through its static accessors. On success it resets the retry count, stores the ad,
 * attaches the full screen and paid-event callbacks, and reports the load time. On failure it
 * clears the ad and reports the error. When the owner reloads, it also schedules the next attempt
 * on the shared handler, with the owner as token so the owner can cancel it.
 */
package com.adsdk.android.ads.interstitial;

import android.os.SystemClock;

import com.adsdk.core.AdHandlerProvider;
import com.adsdk.core.PaidEventTracker;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class AdMobLoadCallback extends InterstitialAdLoadCallback {
    public final AdMobInterstitialAd owner;
    public final String placement;

    public AdMobLoadCallback(AdMobInterstitialAd owner, String placement) {
        this.owner = owner;
        this.placement = placement;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        super.onAdLoaded(ad);
        // A success ends any backoff sequence, so the next failure starts again at a 2 s delay.
        AdMobInterstitialAd.setRetryCount(owner, 0);
        AdMobInterstitialAd.setInterstitialAd(owner, ad);
        AdMobInterstitialAd.getInterstitialAd(owner).setFullScreenContentCallback(new AdMobFullScreenCallback(this, ad));
        // The paid listener reads the owner's current ad and show placement when revenue arrives,
        // not the values at load time.
        AdMobInterstitialAd.getInterstitialAd(owner).setOnPaidEventListener(adValue -> {
            String adapter = "unknown";
            if (AdMobInterstitialAd.getInterstitialAd(owner) != null) {
                adapter = AdMobInterstitialAd.getInterstitialAd(owner).getResponseInfo().getMediationAdapterClassName();
            }
            PaidEventTracker.track(AdMobInterstitialAd.getAdUnitIdForPaid(owner), "interstitial", adapter, adValue,
                    AdMobInterstitialAd.getShowPlacementForPaid(owner));
        });
        if (owner.mInternalAdListener != null) {
            String network = ad.getResponseInfo().getMediationAdapterClassName();
            owner.mInternalAdListener.onAdLoaded(AdMobInterstitialAd.getAdUnitIdForLoaded(owner), placement,
                    AdMobInterstitialAd.getElapsedSinceRequest(owner, AdMobInterstitialAd.getLoadRequestTimestamp(owner)),
                    null, network, null, 0, 0, null, 0);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdMobInterstitialAd.setInterstitialAd(owner, null);
        if (owner.mInternalAdListener != null) {
            owner.mInternalAdListener.onAdLoadFailed(AdMobInterstitialAd.getAdUnitIdForLoadFailed(owner), loadAdError.getMessage(),
                    placement, AdMobInterstitialAd.getRequestDuration(owner, AdMobInterstitialAd.getLoadRequestTimestampForRetry(owner)));
        }
        if (owner.mReload) {
            owner.mIsReloadingInLoadFailed = true;
            // The count is raised before the check: failures one to six give counts 1 to 6 and
            // delays of 2, 4, 8, 16, 32 and 64 seconds, and the seventh failure makes it 7 and
            // stops retrying until a success or the connectivity listener resets it.
            AdMobInterstitialAd.incrementRetryCount(owner);
            // Retry with exponential backoff, at most six times.
            if (AdMobInterstitialAd.getRetryCount(owner) > 6) {
                return;
            }
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, AdMobInterstitialAd.getRetryCount(owner)));
            // Posting with the owner as token lets destroyAd and the connectivity listener cancel
            // this pending load through removeCallbacksAndMessages.
            AdHandlerProvider.getInstance().getHandler().postAtTime(() -> owner.loadAdInternal(placement), owner, SystemClock.uptimeMillis() + delay);
        }
    }
}
