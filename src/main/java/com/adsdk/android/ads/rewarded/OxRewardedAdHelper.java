/*
 * Wraps a rewarded ad for one of two mediation back ends, chosen in createAd, and turns the back
 * end's events into status fields, analytics reports and calls on the app's RewardedAdListener. A
 * load goes through loadAd, which checks the load restriction and clears the per-round flags, then
 * through the base class; loadAdInternal stamps each request. Results come back through
 * mInternalAdListener, where loadStatus and isReturn decide whether the listener hears them.
 * Failures on the last layer queue a backoff retry on the shared main handler. showAd(String)
 * opens a helper activity and arms a ten-second display check, which display, display failure,
 * close or destroyAd cancel.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.core.AdEventCallback;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.FullScreenHelper;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.core.MaxSdkAdapter;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the no-argument showAd(); this class keeps the bookkeeping that both helpers
 * returned by createAd share.
 */
public abstract class OxRewardedAdHelper extends BaseAdHelper implements FullScreenHelper {

    private static final String TAG = "OxRewardedAd";

    /**
     * Only RUNNING lets a load success or last-layer failure reach the listener; each delivered
     * result and each retry hand-off puts it back to IDLE.
     */
    protected LoadStatus loadStatus; // ad load status

    private RewardedAdListener mAdListener;
    /**
     * Read through isReload(); when false, reloadOnLoadFailed returns before any retry is counted.
     */
    protected boolean mReload = true; // do reloading after Ad failed to load
    /**
     * Set when reloadOnLoadFailed starts a retry and cleared only by loadAd(String); while true,
     * failures from the retries are not passed on to the listener, because retries call
     * loadAdInternal directly.
     */
    protected boolean mIsReloadingInLoadFailed = false; // control flag for reloading in loading failing
    /**
     * Cleared by loadAd(String); while true, onDisplayFailed logs an interrupt instead of telling
     * the listener.
     */
    protected boolean mIsReloadingInDisplayFailed = false; // control flag for reloading in displaying failing
    protected boolean isLoading = false;
    /**
     * Stored by loadAd(String, boolean) and sent with each show report; calling loadAd(String)
     * alone keeps the previous value.
     */
    protected boolean isLoadFailRetry = false;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the helper, and that thread needs a Looper. In this class it carries only the
     * display check, which is why cancelCheckTimer can clear it wholesale.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();

    /**
     * Marks that this round's load result, success or final failure, has been delivered; once
     * true, later load callbacks are logged as interrupts.
     */
    protected boolean isReturn  = false;

    /**
     * Receives every event from the mediation back end; each handler updates the shared status
     * fields, reports the event tagged with mTag and then calls mAdListener, or logs an interrupt
     * naming why the call was dropped.
     */
    protected AdEventCallback mInternalAdListener = new AdEventCallback() {
        @Override
        public void onLoaded(
                String adUnitId,
                String placement,
                long duration,
                String adSize,
                String network,
                String waterfall,
                int networkCount,
                long latency,
                String creativeId,
                double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            // Stored even when the result is dropped below, so logAdShowing in showAd reports the
            // network and creative of the latest load.
            mNetworkName = network;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            mErrorCode = "";

            AdLog.logDebug("loadAdInternal 111 = " + loadStatus);

            // Only the first success of a running round is delivered, so late or duplicate
            // callbacks are dropped. Resetting mRetryAttempt to 0 makes the next failure chain
            // start its backoff at 2^1 = 2 seconds.
            if (loadStatus == LoadStatus.RUNNING && !isReturn) {
                mErrorCode = "";
                isReturn = true;
                mRetryAttempt = 0;
                loadStatus = LoadStatus.IDLE;
                isLoading = false;
                if (mAdListener != null) {
                    AdEventReporter.postAdLoaded(
                            "rewarded",
                            adUnitId,
                            placement,
                            duration,
                            adSize,
                            network,
                            waterfall,
                            networkCount,
                            latency,
                            creativeId,
                            revenue,
                            mTag);
                    mAdListener.onAdLoaded();
                } else {
                    AdEventReporter.logListenerInterrupt(
                            "rewarded", adUnitId, placement, "Ad_Loaded", "listener is null", mTag);
                }
            } else {
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_Loaded", "load status idle", mTag);
            }
        }

        @Override
        public void onLoadFailed(
                String adUnitId, String errorCode, String errorMessage, String placement, long duration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorMessage);
            mAdStatus = "Ad load failed";
            mErrorCode = errorCode;
            // Computed before isReturn can change below, so a last-layer failure that is passed to
            // the listener also schedules a retry.
            boolean reloading = isLastLayers && !isReturn;

            AdLog.logDebug("onAdLoadFailed 111 = " + loadStatus);
            // The failure reaches the listener only for the final layer of a running, undelivered
            // round that is not itself a retry; once reloadOnLoadFailed sets
            // mIsReloadingInLoadFailed, later retry failures stay silent until loadAd(String)
            // clears it.
            if (mAdListener != null && !mIsReloadingInLoadFailed && isLastLayers && loadStatus == LoadStatus.RUNNING && !isReturn) {
                isReturn = true;
                mErrorCode = errorCode;
                loadStatus = LoadStatus.IDLE;
                AdEventReporter.logAdFailed(
                        "rewarded", adUnitId, placement, errorMessage, duration, mTag);
                mAdListener.onAdLoadFailed(adUnitId, errorMessage);
                isLoading = false;
            } else {
                if (mAdListener == null) {
                    AdEventReporter.logListenerInterrupt(
                            "rewarded", adUnitId, placement, "Ad_Failed", "listener is null", mTag);
                } else {
                    // Any cause other than a null listener, including a non-final layer or a retry
                    // in progress, is logged as load status idle.
                    AdEventReporter.logListenerInterrupt(
                            "rewarded",
                            adUnitId,
                            placement,
                            "Ad_Failed",
                            "load status idle",
                            mTag);
                }
            }
            if (reloading) {
                // The round ended on its last layer, also when this failure was not passed on, so
                // the retry or a later loadAd can start a new one.
                loadStatus = LoadStatus.IDLE;
                AdLog.logDebugWithTag(TAG, "reloadOnLoadFailed");
                reloadOnLoadFailed();
            }
        }

        @Override
        public void onDisplayed(
                String adUnitId,
                String placement,
                String adSize,
                String network,
                String waterfall,
                int networkCount,
                long latency,
                String creativeId,
                double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            // With mDisplayCalled set, the ten-second check does nothing even if it still fires;
            // the timer is cancelled as well.
            mDisplayCalled = true;
            finishHelperActivityAndCancelTimer();
            mAdStatus = "Ad has already shown";
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                AdEventReporter.postAdShown(
                        "rewarded",
                        adUnitId,
                        placement,
                        adSize,
                        network,
                        waterfall,
                        networkCount,
                        latency,
                        creativeId,
                        revenue,
                        mTag);
                mAdListener.onAdDisplayed();
            } else {
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_Show", "listener is null", mTag);
            }
        }

        @Override
        public void onDisplayFailed(
                String adUnitId,
                String errorMessage,
                String placement,
                String adSize,
                String network,
                String waterfall,
                int networkCount,
                String creativeId,
                long duration) {
            AdLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorMessage);
            // Every display failure ends the helper activity and the check timer, whether or not
            // the listener is told.
            finishHelperActivityAndCancelTimer();

            if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                AdEventReporter.logAdShowFailed(
                        "rewarded",
                        adUnitId,
                        placement,
                        adSize,
                        network,
                        waterfall,
                        networkCount,
                        creativeId,
                        errorMessage,
                        duration,
                        mTag);
                mAdListener.onAdDisplayFailed(adUnitId, errorMessage);
                isLoading = false;
            } else {
                // This branch also runs when a listener exists but mIsReloadingInDisplayFailed is
                // true; the logged reason is still listener is null.
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_Show_Failed", "listener is null", mTag);
            }
        }

        @Override
        public void onClicked(
                String adUnitId,
                String placement,
                String adSize,
                String network,
                String waterfall,
                int networkCount,
                String creativeId,
                double revenue) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventReporter.logAdClick(
                        "rewarded",
                        adUnitId,
                        placement,
                        adSize,
                        network,
                        waterfall,
                        networkCount,
                        creativeId,
                        revenue,
                        mTag);
                mAdListener.onAdClicked();
            } else {
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_Click", "listener is null", mTag);
            }
        }

        @Override
        public void onClosed(
                String adUnitId,
                String placement,
                String adSize,
                String network,
                String waterfall,
                int networkCount,
                long latency,
                String creativeId,
                double revenue,
                long showDuration) {
            AdLog.logDebugWithTag(TAG, "Ad closed for " + adUnitId);
            // Closing also finishes the helper activity and cancels the timer, so a close without
            // a prior display leaves neither behind.
            finishHelperActivityAndCancelTimer();
            mAdStatus = "Ad is close";
            if (mAdListener != null) {
                AdEventReporter.postAdClosed(
                        "rewarded",
                        adUnitId,
                        placement,
                        adSize,
                        network,
                        waterfall,
                        networkCount,
                        latency,
                        creativeId,
                        revenue,
                        showDuration,
                        mTag);
                mAdListener.onAdClosed();
            } else {
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_Close", "listener is null", mTag);
            }
        }

        @Override
        public void onUserRewarded(
                AdReward rewardItem,
                String adUnitId,
                String placement,
                String network,
                String waterfall,
                int networkCount,
                String creativeId,
                double revenue) {
            AdLog.logDebugWithTag(TAG, "onUserRewarded: " + adUnitId);
            if (mAdListener != null) {
                // No show placement is passed here; only the load placement goes with the reward
                // report.
                AdEventReporter.logAdGottenCredit(
                        "rewarded",
                        adUnitId,
                        placement,
                        /*showPlacement=*/ null,
                        network,
                        waterfall,
                        networkCount,
                        creativeId,
                        revenue,
                        mTag);
                mAdListener.onUserRewarded(rewardItem);
            } else {
                AdEventReporter.logListenerInterrupt(
                        "rewarded", adUnitId, placement, "Ad_GottenCredit", "listener is null", mTag);
            }
        }
    };

    private void cancelCheckTimer() {
        // Passing null removes every message on this helper's own handler, so calling it with
        // nothing pending has no effect.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }


    private void checkAdDisplayCallback() {
        // Cancelling first keeps a single check pending; a second showAd call restarts the 10000
        // ms window.
        cancelCheckTimer();
        AdLog.logDebugWithTag(TAG, "Check if ads are black or white after 10000 ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            // If no display callback arrived within ten seconds, the helper activity is brought up
            // with is_finish set and FLAG_ACTIVITY_CLEAR_TOP, the listener gets a display failure,
            // and core SDK logging is turned off. A null mActivity skips all of it.
            if (!mDisplayCalled && mActivity != null) {

                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                safeStartActivity(mActivity, intent);

                AdLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: Ads black screen or white screen, forced to close.");
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(adUnitId, "Ads black screen or white screen, forced to close.");
                }
                MaxSdkAdapter.disableCoreSdkLogging(mActivity);
            }
        }, 10000);
    }

    public OxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static OxRewardedAdHelper createAd(Activity activity, String id) {
        // Mediation platform 0 returns the Max helper from MaxRewardedAdHelper.getInstance; any
        // other value builds a new AdmobRewardedAdHelper on each call.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return MaxRewardedAdHelper.getInstance(activity, id);
        } else {
            return new AdmobRewardedAdHelper(activity, id);
        }
    }

    @Override
    public void clientInvokingShowAd(String showPlacement, String adStatus) {
        // Only the exact status Ad Not Ready gets the limitation details appended;
        // onClientShowingLimitation appends whenever isReady() is false instead.
        if ("Ad Not Ready".equals(adStatus)) {
            adStatus = appendLimitation(adStatus);
        }
        AdEventReporter.logAdShow(
                "rewarded",
                adUnitId,
                showPlacement,
                adStatus,
                mAdStatus,
                mErrorCode,
                isLoadFailRetry,
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag,
                mErrorCode);
        // The base implementation receives the status as reported, including any appended
        // limitation text.
        super.clientInvokingShowAd(showPlacement, adStatus);
    }

    @Override
    public void destroyAd() {
        // After the base teardown, clearing mAdListener sends every late event to the
        // listener-is-null branch, and IDLE makes a late onLoaded drop its result; the display
        // check is cancelled last.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        loadStatus = LoadStatus.IDLE;
        adUnitId = "";

        cancelCheckTimer();
    }

    /**
     * Return reload or not
     *
     * @return reload or not
     */
    @Override
    public boolean isReload() {
        return mReload;
    }

    /**
     * Subclass help method, using try load new ad
     */
    public void loadAd() {
        loadAd(null);
    }

    /**
     * Shows the loaded ad.
     */
    public abstract void showAd();


    /**
     * Load ad for given placement
     */
    @Override
    public void loadAdInternal(String loadPlacement) {
        AdLog.logDebugWithTag(TAG, "Loading ad");

        // Runs for every request, including each backoff retry, so mRequestTimestamp and mTag are
        // renewed per attempt and reports from different attempts carry different tags.
        mLoadPlacement = loadPlacement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        mTag = System.currentTimeMillis();
        // The request report carries the unit ID list as trimmed by AppUtils.getFirstFiveElements,
        // together with layers and the new tag.
        AdEventReporter.logAdRequestWithChannel("rewarded",
                AppUtils.getFirstFiveElements(mAdUnitIds).toString(),
                loadPlacement,
                layers,
                mTag);
    }

    /**
     * Callback when show rewarded in client
     *
     * @param adStatus ads checking status
     */
    public void onClientShowingLimitation(String adStatus) {
        // Passes a null placement to the two-argument form.
        onClientShowingLimitation(null, adStatus);
    }

    public void reloadOnLoadFailed() {

        // Disabled reloads or no network end the chain without counting an attempt or setting the
        // flag, so a later failure checks again.
        if (!isReload() || !AppUtils.isNetworkAvailable(mActivity)) {
            return;
        }

        mIsReloadingInLoadFailed = true;
        mRetryAttempt++;
        // mRetryAttempt counts retries since the last success. Helpers other than Max stop on the
        // seventh call, after six retries; Max helpers keep retrying. The flag is already set, so
        // even a stopped chain keeps later failures from the listener.
        if (mRetryAttempt > 6 && isNotMaxAd()) {
            return;
        }

        // The delay doubles with each attempt: attempt 1 waits 2^1 = 2 s, attempt 3 waits 2^3 = 8
        // s, attempt 6 waits 64 s. The exponent never goes above mMaxRetryAttempt, so a lower cap
        // stops the growth there.
        long delayMillis =
                TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));

        // Clearing this helper's pending reload on the shared main-thread handler leaves at most one
        // reload queued; other helpers' posts stay.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        // The helper itself is the message token. The retry calls loadAdInternal with the
        // placement field directly, so it skips loadAd's restriction check and flag resets. The
        // post time is measured on the uptime clock.
        MainThreadProvider.getInstance().getMainHandler().postAtTime(() -> loadAdInternal(placement), this, SystemClock.uptimeMillis() + delayMillis);
    }

    public void setAdListener(RewardedAdListener adListener) {
        // A null listener routes every later event to the interrupt logs.
        this.mAdListener = adListener;
    }

    /**
     * Set auto reload ad after ad load failed
     */
    public void setReloadAfterFailed(boolean reloadAfterFailed) {
        // Read by reloadOnLoadFailed through isReload().
        this.mReload = reloadAfterFailed;
    }

    /**
     * Call display rewarded ad, and make sure the ad has been loaded.
     *
     * @param placement which placement user need to watch video for getting the coin
     */
    public void showAd(String placement) {
        // Prepares the show without calling showAd(): it opens the helper activity, arms the
        // ten-second display check and records the placement for later reports.
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        startHelperActivity();
        checkAdDisplayCallback();
        this.mShowPlacement = placement;
        AdEventReporter.logAdShowing("rewarded", adUnitId, placement, mNetworkName, mCreativeId, mTag);
    }

    private boolean isNotMaxAd() {
        // True for the AdMob helper and for any subclass other than MaxRewardedAdHelper.
        return !(this instanceof MaxRewardedAdHelper);
    }

    public void callLoadRestrict() {
        // With no listener nothing is reported. The duration runs from mRequestTimestamp, which a
        // restricted load never renews, so it measures from the previous request.
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("rewarded", adUnitId, placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, "Ad Load Restrict");
        }
    }

    public void callShowRestrict() {
        // The show-limited event is logged even without a listener; only the failure report and
        // the onAdDisplayFailed call need one.
        AdEventReporter.logAdShowLimited(
                "rewarded",
                adUnitId,
                placement,
                "Ad Show Restrict",
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("rewarded", adUnitId, placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    private void finishHelperActivityAndCancelTimer() {
        // Used by every callback that ends a display, so the helper activity and the check timer
        // go away together.
        finishHelperActivity();
        cancelCheckTimer();
    }

    public void loadAd(boolean isLoadFailRetry) {
        loadAd(null, isLoadFailRetry);
    }

    /**
     * Callback when show rewarded in client
     *
     * @param placement which placement user need to watch video for getting the coin
     * @param adStatus  ads checking status
     */
    public void onClientShowingLimitation(String placement, String adStatus) {
        // The limitation text is appended whenever isReady() is false, whatever status the caller
        // passed.
        if (!isReady()) {
            adStatus = appendLimitation(adStatus);
        }
        AdEventReporter.logAdShow(
                "rewarded",
                adUnitId,
                placement,
                adStatus,
                mAdStatus,
                mErrorCode,
                isLoadFailRetry,
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag,
                mErrorCode);
    }

    /**
     * Starts the full-screen helper activity
     */
    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    public void loadAd(String placement, boolean isLoadFailRetry) {
        // Stored before loading, so show reports tell whether the latest load was started as a
        // retry after failure.
        this.isLoadFailRetry = isLoadFailRetry;
        loadAd(placement);
    }

    /**
     * Subclass help method, using load new ad or maintain single inventory
     *
     * @param placement which placement user need to watch video for getting the coin
     */
    @Override
    public void loadAd(String placement) {
        // A true result from isLoadRestricted is treated as a restriction here. The load stops and the
        // listener gets an "Ad Load Restrict" failure instead.
        if (AdRestrictManager.getInstance().isLoadRestricted("rewarded")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // A new public load clears both retry flags so its results reach the listener again, and
        // resets mDisplayCalled so the next display check starts fresh. The restricted path
        // returns before these resets.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    /**
     * Logs the call and starts the activity when an intent is given.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        // The marker is logged before the null check, so it appears even when no activity starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // An exception from startActivity is not caught here and goes to the caller.
        activity.startActivity(intent);
    }
}
