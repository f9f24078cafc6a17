/*
 * Manages one interstitial ad unit: it starts loads, turns the mediation SDK's callbacks into
 * calls on the app's InterstitialAdListener plus AdEventReporter events, retries failed loads with
 * growing delays, and watches each show for a missing display callback. The platform-neutral logic
 * lives here, and createAd picks the Max or AdMob subclass. A load goes loadAd → restrict check
 * and flag reset → super.loadAd, and the result comes back through mInternalAdListener, gated by
 * loadStatus and isReturn. A show goes showAd(placement) → helper activity plus a 10 s watchdog,
 * which onAdDisplayed, onAdDisplayFailed or onAdClosed cancel.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.core.AdEventListener;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.InternalAdListener;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.FullScreenHelper;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.core.MaxSdkAdapter;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.AppUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class OxInterstitialAdHelper extends BaseAdHelper implements FullScreenHelper {
    private static final String TAG = "OxInterstitialAd";
    /**
     * Cache of helpers by ad unit id. Only the Max branch of createAd fills it, and destroyAd
     * empties it.
     */
    private static final HashMap<String, OxInterstitialAdHelper> mAdHelpers = new HashMap<>(1);

    protected BaseAdHelper.LoadStatus loadStatus;
    private InterstitialAdListener mAdListener;
    protected boolean mReload = true;
    protected boolean mIsReloadingInLoadFailed = false;
    protected boolean mIsReloadingInDisplayFailed = false;
    protected boolean isReturn = false;
    protected boolean isLoading = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * helper. The constructor must therefore run on a thread that has one, normally the main
     * thread.
     */
    protected Handler mAdDisplayCallbackCheckHandler;
    protected InternalAdListener mInternalAdListener;

    public OxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        mAdDisplayCallbackCheckHandler = new Handler();
        mInternalAdListener = new InternalAdListener() {
            @Override
            public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String networkName, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
                mNetworkName = networkName;
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                mErrorCode = "";
                // A load result reaches the listener only while a load is RUNNING and nothing has
                // been returned for it yet. Setting isReturn makes any later callback for the same
                // round fall into the else branch and be logged as interrupted.
                if (loadStatus == BaseAdHelper.LoadStatus.RUNNING && !isReturn) {
                    isReturn = true;
                    mRetryAttempt = 0;
                    loadStatus = BaseAdHelper.LoadStatus.IDLE;
                    isLoading = false;
                    if (mAdListener != null) {
                        AdEventReporter.postAdLoaded("interstitial", adUnitId, placement, duration, adSize, networkName, waterfall, networkCount, latency, creativeId, revenue, mTag);
                        mAdListener.onAdLoaded();
                    } else {
                        AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Loaded", "listener is null", mTag);
                    }
                } else {
                    AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Loaded", "load status idle", mTag);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String errorCode, String errorInfo, String placement, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
                mAdStatus = "Ad load failed";
                mErrorCode = errorCode;
                // Captured before isReturn can be set below, so the failure that is reported to
                // the listener still schedules a retry. It holds only on the last layer.
                boolean needRetry = isLastLayers && !isReturn;
                // While a retry is in flight (mIsReloadingInLoadFailed), further failures are kept
                // from the listener. The app hears of the first failure only, not of each retry.
                if (mAdListener != null && !mIsReloadingInLoadFailed && isLastLayers && loadStatus == BaseAdHelper.LoadStatus.RUNNING && !isReturn) {
                    isReturn = true;
                    loadStatus = BaseAdHelper.LoadStatus.IDLE;
                    AdEventReporter.logAdFailed("interstitial", adUnitId, placement, errorInfo, duration, mTag);
                    mAdListener.onAdLoadFailed(adUnitId, errorInfo);
                    isLoading = false;
                } else {
                    if (mAdListener == null) {
                        AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Failed", "listener is null", mTag);
                    } else {
                        AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Failed", "load status idle", mTag);
                    }
                }

                if (needRetry) {
                    AdLog.logDebugWithTag(OxInterstitialAdHelper.TAG, "reloadOnLoadFailed");
                    reloadOnLoadFailed();
                }

            }

            @Override
            public void onAdDisplayed(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
                // Marks the show as confirmed, so the 10 s watchdog in checkAdDisplayCallback
                // returns without forcing a close.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    AdEventReporter.postAdShown("interstitial", adUnitId, placement, adSize, networkName, waterfall, networkCount, latency, creativeId, revenue, mTag);
                    mAdListener.onAdDisplayed();
                } else {
                    AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Show", "listener is null", mTag);
                }
            }

            @Override
            public void onAdDisplayFailed(String adUnitId, String errorInfo, String placement, String adSize, String networkName, String waterfall, int networkCount, String creativeId, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorInfo);
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    AdEventReporter.logAdShowFailed("interstitial", adUnitId, placement, adSize, networkName, waterfall, networkCount, creativeId, errorInfo, duration, mTag);
                    mAdListener.onAdDisplayFailed(adUnitId, errorInfo);
                } else {
                    AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Show_Failed", "listener is null", mTag);
                }
            }

            @Override
            public void onAdClicked(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    AdEventReporter.logAdClick("interstitial", adUnitId, placement, adSize, networkName, waterfall, networkCount, creativeId, revenue, mTag);
                    mAdListener.onAdClicked();
                } else {
                    AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Click", "listener is null", mTag);
                }
            }

            @Override
            public void onAdClosed(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, long latency, String creativeId, double revenue, long showDuration) {
                AdLog.logDebugWithTag(TAG, "Ad closed for " + adUnitId);
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";
                if (mAdListener != null) {
                    AdEventReporter.postAdClosed("interstitial", adUnitId, placement, adSize, networkName, waterfall, networkCount, latency, creativeId, revenue, showDuration, mTag);
                    mAdListener.onAdClosed();
                } else {
                    AdEventReporter.logListenerInterrupt("interstitial", adUnitId, placement, "Ad_Close", "listener is null", mTag);
                }
            }
        };
    }

    /**
     * Passing null removes every pending runnable on this handler, which is only the watchdog
     * task.
     */
    private void cancelCheckTimer() {
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    /**
     * Arms a 10 000 ms watchdog for the current show, first dropping any earlier one. If no
     * onAdDisplayed arrived by then, it starts FullScreenAdHelperActivity with CLEAR_TOP and
     * is_finish=true, then reports a forced display failure to the listener.
     */
    private void checkAdDisplayCallback() {
        cancelCheckTimer();
        AdLog.logDebugWithTag(TAG, "Check if ads are black or white after 10000 ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {

            AdLog.logDebugWithTag(OxInterstitialAdHelper.TAG, "mDisplayCalled: " + mDisplayCalled);
            if (mDisplayCalled) return;
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                mActivity.startActivity(intent);
            } else {
                // Without an activity nothing can be started, so no failure is reported either.
                return;
            }

            AdLog.logDebugWithTag(OxInterstitialAdHelper.TAG, "Ad display failed for " + adUnitId + ", error info: " + "Ads black screen or white screen, forced to close.");
            AdEventListener adListener = mAdListener;
            if (adListener != null) {
                adListener.onAdDisplayFailed(adUnitId, "Ads black screen or white screen, forced to close.");
            }
            MaxSdkAdapter.disableCoreSdkLogging(mActivity);
        }, 10000);
    }

    /**
     * Mediation platform 0 yields a MaxInterstitialAdHelper, reused per ad unit id. Any other
     * value yields a new AdmobInterstitialAdHelper on each call, which is not cached.
     */
    public static OxInterstitialAdHelper createAd(Activity activity, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            if (mAdHelpers.get(adUnitId) != null) {
                return mAdHelpers.get(adUnitId);
            } else {
                MaxInterstitialAdHelper adHelper = new MaxInterstitialAdHelper(activity, adUnitId);
                mAdHelpers.put(adUnitId, adHelper);
                return adHelper;
            }
        } else {
            return new AdmobInterstitialAdHelper(activity, adUnitId);
        }
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    public abstract void showAd();

    @Override
    public void clientInvokingShowAd(String placement, String hint) {
        // Only the exact hint "Ad Not Ready" is extended with the current limitation text before
        // it is reported.
        if ("Ad Not Ready".equals(hint)) {
            hint = appendLimitation(hint);
        }
        AdEventReporter.logAdShowLimited("interstitial", adUnitId, placement, hint, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(placement, hint);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        loadStatus = BaseAdHelper.LoadStatus.IDLE;
        // Must run before adUnitId is blanked, because the cache is keyed by the id.
        mAdHelpers.remove(adUnitId);
        adUnitId = "";
        // Stops a pending watchdog, so it cannot fire for a destroyed helper.
        cancelCheckTimer();
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAdInternal(String placement) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        mTag = System.currentTimeMillis();
        AdEventReporter.logAdRequestWithChannel("interstitial", AppUtils.getFirstFiveElements(mAdUnitIds).toString(), placement, layers, mTag);
    }

    public void onClientShowingLimitation(String hint) {
        onClientShowingLimitation(null, hint);
    }

    /**
     * Schedules another load after an exponential delay, but only when reload is enabled and the
     * network is up. The delay is 2^min(mMaxRetryAttempt, mRetryAttempt) seconds. For example,
     * retry 3 with mMaxRetryAttempt at least 3 waits 8 s (8000 ms). Non-Max helpers give up after
     * 6 retries, while Max helpers keep going at the capped delay.
     */
    public void reloadOnLoadFailed() {
        AdLog.logDebug("reloadOnLoadFailed isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));

        if (isReload() && AppUtils.isNetworkAvailable(mActivity)) {

            mIsReloadingInLoadFailed = true;
            mRetryAttempt += 1;

            if (mRetryAttempt > 6 && isNotMaxAd()) {
                return;
            }
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));
            // This clears this helper's pending tasks on the shared main handler, so at most one
            // delayed reload is queued.
            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
            // Posted with this as the token, so the removal above can find it. The retry calls
            // loadAdInternal directly, skipping loadAd's restrict check and flag reset, so
            // mIsReloadingInLoadFailed stays true.
            MainThreadProvider.getInstance().getMainHandler().
                    postAtTime(() -> {
                        loadAdInternal(placement);
                    }, this, SystemClock.uptimeMillis() + delay);
        }
    }

    private boolean isNotMaxAd() {
        return !(this instanceof MaxInterstitialAdHelper);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }

    /**
     * Starts the helper activity and then arms the watchdog, so the 10 s count begins with the
     * show. mShowPlacement is recorded for this show.
     */
    public void showAd(String placement) {
        AdLog.logDebugWithTag(TAG, "show ad");
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = placement;
        AdEventReporter.logAdShowing("interstitial", adUnitId, placement, mNetworkName, mCreativeId, mTag);
    }

    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("interstitial", adUnitId, placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, "Ad Load Restrict");
        }
    }

    /**
     * Reports the show as limited, then also as a failure, before telling the listener about a
     * display failure.
     */
    public void callShowRestrict() {
        AdEventReporter.logAdShowLimited("interstitial", adUnitId, placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("interstitial", adUnitId, placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd(String placement) {
        // A true result from isLoadRestricted refuses the load and reports "Ad Load Restrict" to the
        // listener.
        if (AdRestrictManager.getInstance().isLoadRestricted("interstitial")) {
            AdLog.logDebugWithTag(OxInterstitialAdHelper.TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // A fresh load clears the retry and display flags, so listener gating and the watchdog
        // start from a clean state.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    public void onClientShowingLimitation(String placement, String hint) {
        // The limitation text is added only when no ad is ready. The event is logged either way.
        if (!isReady()) {
            hint = appendLimitation(hint);
        }
        AdEventReporter.logAdShowLimited("interstitial", adUnitId, placement, hint, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }
}
