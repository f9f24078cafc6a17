/*
 * Loads and shows Google Mobile Ads app open ads, holding the loaded ad in appOpenAd and reporting
 * load, click, display, close and failure events to mInternalAdListener. Loads run on the UI
 * thread through loadAdInternal. When mReload is set, a load failure schedules a retry with
 * exponential backoff on the shared provider handler, using this helper as the message token. A
 * connectivity monitor cancels pending retries when the network drops and restarts loading after
 * failures once it returns. Failed loads and dismissed ads reset appOpenAd to null, and destroyAd
 * cancels retries and unregisters the monitor.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.core.AdEventTracker;
import com.adsdk.core.AdHandlerProvider;
import com.adsdk.core.AppNameResolver;
import com.adsdk.core.ConnectivityMonitor;
import com.adsdk.core.PaidEventTracker;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.concurrent.TimeUnit;

/**
 * AdMob app open ads.
 *
 */
public class AdMobAppOpenHelper extends OxOpenAdsHelper {

    /**
     * Load callback for app open ads.
     */
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    super.onAdLoaded(ad);

                    // A successful load ends the failure chain, so the next failure starts again
                    // at a 2 second delay.
                    reloadCount = 0;
                    appOpenAd = ad;

                    appOpenAd.setOnPaidEventListener(adValue -> {
                        // The paid listener runs later and reads the field at event time, so it
                        // falls back to "unknown" if the ad has been cleared by then.
                        String reqAdNetworkName = appOpenAd != null
                                ? appOpenAd.getResponseInfo().getMediationAdapterClassName()
                                : "unknown";
                        PaidEventTracker.trackPaidEvent(mAdUnitId, "openAds", reqAdNetworkName, adValue, mShowPlacement);
                    });
                    if (mInternalAdListener != null) {
                        String adNetworkName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                        // Load time is measured from mRequestTimestamp, the same base used for
                        // display-failure reports.
                        long loadDuration = getDuration(mRequestTimestamp);
                        mInternalAdListener.onAdLoaded(mAdUnitId, loadPlacement, loadDuration, null, adNetworkName,
                                null, 0, 0, null, 0.0);
                    }
                }

                /**
                 * Called when an app open ad has failed to load.
                 */
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (mInternalAdListener != null) {
                        long loadDuration = getDuration(mRequestTimestamp);
                        mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), loadPlacement, loadDuration);
                    }
                    //如果加载失败，触发重新加载
                    if (mReload) {
                        //正在重新加载
                        mIsReloadingInLoadFailed = true;
                        reloadCount++;
                        // Failures 1 to 6 wait 2, 4, 8, 16, 32 and 64 seconds (2^reloadCount);
                        // from the seventh failure nothing is posted, so loading stops until a
                        // reconnect or a successful load resets the count.
                        if (reloadCount <= 6) {
                            // Exponential backoff: 2^n seconds.
                            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, reloadCount));
                            // Posting with this helper as token lets
                            // removeCallbacksAndMessages(this) cancel just these retries.
                            AdHandlerProvider.getInstance().getHandler().postAtTime(
                                    () -> {
                                        loadAdInternal(loadPlacement);
                                    } , AdMobAppOpenHelper.this, SystemClock.uptimeMillis() + delay);
                        }
                    }
                    // Cleared after reporting, so isReady stays false until a later load succeeds.
                    appOpenAd = null;
                }
            };

    /**
     * Listener for AdMob ads.
     */
    public final FullScreenContentCallback fullScreenCallback =
            new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (mInternalAdListener != null) {
                        // A click can arrive after the ad field was cleared, so the network name
                        // may be null.
                        ResponseInfo responseInfo = null;
                        if (appOpenAd != null){
                            responseInfo = appOpenAd.getResponseInfo();
                        }
                        String adNetworkName = null != responseInfo ? responseInfo.getMediationAdapterClassName() : null;
                        mInternalAdListener.onAdClicked(mAdUnitId, loadPlacement,
                                null, adNetworkName, null, 0, null, 0.0);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // The close event is reported only while the ad is still held, because its
                    // response info supplies the network name.
                    if (mInternalAdListener != null && appOpenAd != null) {
                        String adNetworkName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                        long duration = getDuration(mShowingTimestamp);
                        mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement,
                                null, adNetworkName, null, 0, 0, null, 0.0, duration);
                    }
                    // A dismissed ad cannot be shown again, so isReady turns false until the next
                    // load.
                    appOpenAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (mInternalAdListener != null && appOpenAd != null) {
                        String failedAdNetworkName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                        long requestTimeCost = getDuration(mRequestTimestamp);
                        mInternalAdListener.onAdDisplayFailed(
                                mAdUnitId, adError.getMessage(), mShowPlacement,
                                null, failedAdNetworkName, null,
                                0, null, requestTimeCost);
                    }
                    // Unlike a load failure, a display failure reloads at once with no backoff and
                    // does not clear appOpenAd.
                    if (mReload) {
                        mIsReloadingInDisplayFailed = true;
                        loadAdInternal(loadPlacement);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Reported only while an ad is held, since the network name comes from its
                    // response info.
                    if (mInternalAdListener != null && appOpenAd != null) {
                        String adNetworkName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                        mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement,
                                null, adNetworkName, null, 0, 0, null, 0.0);
                    }
                }
            };

    public AppOpenAd appOpenAd;
    /**
     * Consecutive load failures; zero means no retry chain is pending.
     */
    public int reloadCount;
    /**
     * Last placement passed to loadAdInternal, reused by backoff retries and in load and click
     * reports.
     */
    public String loadPlacement;
    public final ConnectivityMonitor networkMonitor;

    public AdMobAppOpenHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        networkMonitor = new ConnectivityMonitor(activity);
        // Retries are posted to the shared provider handler with this helper as token, so only
        // this helper's retries are cleared here.
        networkMonitor.register(OK -> {
            // On disconnect, pending retries are dropped so no load is tried without a network. On
            // reconnect, it acts only if a retry chain exists (reloadCount not zero): it drops the
            // scheduled retry and loads at once with mLoadPlacement.
            if (!OK) {
                //如果网络状态从连接切换为断开，则取消重新加载广告的操作，防止无效加载广告
                AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
            } else if (reloadCount != 0) {
                //如果网络状态从断开切换为连接，则执行重新加载广告策略
                AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
                if (mReload) {
                    //重置reloadCount，执行重新加载广告
                    reloadCount = 0;
                    loadAdInternal(mLoadPlacement);
                }
            }
        });
    }


    @Override
    public void destroyAd() {
        appOpenAd = null;
        // Pending retries are cancelled before the monitor is unregistered, so no reload runs
        // after destruction.
        AdHandlerProvider.getInstance().getHandler().removeCallbacksAndMessages(this);
        networkMonitor.unregister();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // A held ad is not enough; the network must also be available at check time.
        return appOpenAd != null && AppNameResolver.isNetworkAvailable(mActivity);
    }

    @Override
    public void loadAdInternal(String loadPlacement) {

        // Without an activity no load is issued and loadPlacement is left unchanged.
        if (mActivity == null) {
            return;
        }
        // Set before the UI-thread hop so callbacks and retries see the placement for this
        // request.
        this.loadPlacement = loadPlacement;
        mActivity.runOnUiThread(() -> {
            super.loadAdInternal(loadPlacement);
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(mActivity, mAdUnitId, request, loadCallback);
        });

    }

    @Override
    public void showAd() {
        // Shows with no placement.
        showAd(null);
    }

    @Override
    public void showAd(String showPlacement) {
        if (mActivity == null) {
            return;
        }
        // switch to main thread
        mActivity.runOnUiThread(() -> {
            // The three checks report differently. No network reports both the client invocation
            // and a display failure; a not-ready ad reports only the client invocation with its
            // reason; the memory limit reports a display failure and a tracking event but no
            // client invocation.
            if (!AppNameResolver.isNetworkAvailable(mActivity)) {
                clientInvokingShowAd(showPlacement, "Network unavailable");
                notifyShowFailed(showPlacement, "Network unavailable");
                return;
            }

            // No ready, return.
            if (!isReady()) {
                clientInvokingShowAd(showPlacement, "Ad Not Ready");
                return;
            }
            if (OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
                String errInfo = "Memory limit reached";
                AdEventTracker.trackMemoryLimitReached("opneAds", mAdUnitId, showPlacement);
                notifyShowFailed(showPlacement, errInfo);
                return;
            }
            clientInvokingShowAd(showPlacement, null);
            super.showAd(showPlacement);

            // Show the ad after a short delay.
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                // Re-checked because the ad may be cleared during the 100 ms delay, in which case
                // nothing is shown.
                if (appOpenAd != null) {
                    appOpenAd.setFullScreenContentCallback(fullScreenCallback);
                    appOpenAd.show(mActivity);
                }
            }, 100);
        });
    }

    /**
     * Reports a display failure with the network name taken from the held ad, or null if no ad or
     * response info exists; the duration is counted from mRequestTimestamp.
     */
    public final void notifyShowFailed(String showPlacement, String reason) {
        if (mInternalAdListener != null) {
            String adNetworkName = null;
            ResponseInfo responseInfo = appOpenAd == null ? null : appOpenAd.getResponseInfo();
            if (responseInfo != null) {
                adNetworkName = responseInfo.getMediationAdapterClassName();
            }
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, reason, showPlacement,
                    null, adNetworkName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }

}
