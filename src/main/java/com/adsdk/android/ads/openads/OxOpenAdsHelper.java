/*
 * Abstract base for app-open ads: it picks a Max or Admob implementation and tracks load and
 * display state. Subclasses route ad events into mInternalAdListener. That listener updates the
 * status fields, finishes the helper activity and cancels the check timer, then reports and
 * forwards to the public OpenAdsListener only when one is set. showAd(String) starts the helper
 * activity and arms a 10-second timer. If no display callback sets mDisplayCalled by then, the
 * timer restarts the helper activity with an is_finish extra and reports a display failure.
 * loadAd(String) checks the load restriction and resets the reload and display flags before
 * deferring to the base class; destroyAd clears the listener and cancels the timer.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.InternalAdListener;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.FullScreenHelper;
import com.adsdk.core.MaxSdkAdapter;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.safedk.android.utils.Logger;

public abstract class OxOpenAdsHelper extends BaseAdHelper implements FullScreenHelper {


    /**
     * Used as the log tag and passed to the helper activity start and finish calls.
     */
    private static final String TAG = "OxOpenAdsHelper";
    /**
     * Public listener; destroyAd sets it to null, and load, show, click and close events are
     * reported only while it is set.
     */
    private OpenAdsListener mAdListener;
    /**
     * Defaults to true; isReload returns it and setReloadAfterFailed changes it.
     */
    protected boolean mReload = true;
    /**
     * While true, load failures are neither reported nor passed to the listener; loadAd resets it
     * to false.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * While true, display failures are neither reported nor passed to the listener; loadAd resets
     * it to false.
     */
    protected boolean mIsReloadingInDisplayFailed = false;
    protected InternalAdListener mInternalAdListener;


    public OxOpenAdsHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        mInternalAdListener = new InternalAdListener() {

            /**
             * 广告加载成功 ad loaded
             */
            @Override
            public void onAdLoaded(String adUnitId, String placement, long duration, String adSize, String networkName, String waterfall, int networkCount, long latencyMillis, String creativeId, double adRevenue) {
                AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
                OxOpenAdsHelper.this.mNetworkName = networkName;
                OxOpenAdsHelper.this.mCreativeId = creativeId;
                // The error code is cleared on success so that later show-limit reports do not
                // carry an earlier failure's code.
                mAdStatus = "Ad load success";
                OxOpenAdsHelper.this.mErrorCode = "";

                if (OxOpenAdsHelper.this.mAdListener != null) {
                    // postAdLoaded runs only when a listener is set, so a load with no listener
                    // produces no loaded report.
                    AdEventReporter.postAdLoaded("opneAds", adUnitId, placement, duration, adSize, networkName, waterfall, networkCount, latencyMillis, creativeId, adRevenue, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdLoaded();
                }
            }

            /**
             * 广告加载失败 Ad load failed
             */
            @Override
            public void onAdLoadFailed(String adUnitId, String errorCode, String errorMessage, String placement, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorMessage);
                mAdStatus = "Ad load failed";
                OxOpenAdsHelper.this.mErrorCode = errorCode;
                // The error code and status are stored even when the callback is suppressed during
                // a reload.
                if (OxOpenAdsHelper.this.mAdListener != null && !OxOpenAdsHelper.this.mIsReloadingInLoadFailed) {
                    AdEventReporter.logAdFailed("opneAds", adUnitId, placement, errorMessage, duration, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdLoadFailed(adUnitId, errorMessage);
                }
            }

            /**
             * 广告显示callback Ad showing callback
             *
             */
            @Override
            public void onAdDisplayed(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, long latencyMillis, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
                // Setting this lets the timer's check see that the display happened; the timer is
                // also canceled on the next line.
                OxOpenAdsHelper.this.mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (OxOpenAdsHelper.this.mAdListener != null) {
                    AdEventReporter.postAdShown("opneAds", adUnitId, placement, adSize, networkName, waterfall, networkCount, latencyMillis, creativeId, revenue, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdDisplayed();
                }

            }

            /**
             * 广告显示失败 Ad display failure
             *  Ad showing failed
             */
            @Override
            public void onAdDisplayFailed(String adUnitId, String errorMessage, String placement, String adSize, String networkName, String waterfall, int networkCount, String creativeId, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorMessage);
                // The timer is canceled on display failure too, so the forced-close path cannot
                // report the same show a second time.
                finishHelperActivityAndCancelTimer();
                if (OxOpenAdsHelper.this.mAdListener != null && !OxOpenAdsHelper.this.mIsReloadingInDisplayFailed) {
                    AdEventReporter.logAdShowFailed("opneAds", adUnitId, placement, adSize, networkName, waterfall, networkCount, creativeId, errorMessage, duration, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdDisplayFailed(adUnitId, errorMessage);
                }

            }

            /**
             * 广告点击事件 Ad click
             *
             */
            @Override
            public void onAdClicked(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
                if (OxOpenAdsHelper.this.mAdListener != null) {
                    AdEventReporter.logAdClick("opneAds", adUnitId, placement, adSize, networkName, waterfall, networkCount, creativeId, revenue, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdClicked();
                }
            }

            /**
             * 广告关闭事件 Ad closed
             *
             */
            @Override
            public void onAdClosed(String adUnitId, String placement, String adSize, String networkName, String waterfall, int networkCount, long latencyMillis, String creativeId, double revenue, long displayDuration) {
                AdLog.logDebugWithTag(TAG, "Ad closed for " + adUnitId);
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";
                if (OxOpenAdsHelper.this.mAdListener != null) {
                    AdEventReporter.postAdClosed("opneAds", adUnitId, placement, adSize, networkName, waterfall, networkCount, latencyMillis, creativeId, revenue, displayDuration, mTag);
                    OxOpenAdsHelper.this.mAdListener.onAdClosed();
                }
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the helper, so the
     * delayed check runs on that thread.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();

    /**
     * 取消ad display callback定时器
     * , Cancel the ad display callback timer
     */
    private void cancelCheckTimer() {
        // A null token removes every pending callback and message on this handler.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    /**
     * 显示ad后检查ad callback , 黑白屏定时器
     * <p>
     * After showing ads, check ad callback, black and white screen timer
     */
    private void checkAdDisplayCallback() {
        // Any earlier timer is cancelled first, so repeated shows leave a single pending check.
        cancelCheckTimer();
        AdLog.logDebugWithTag(TAG, "Check if ads are black or white after 10000 ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            // mDisplayCalled is reset by loadAd and set by onAdDisplayed; it is false only when no
            // display callback arrived within the 10 seconds.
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
        }, 10000L);
    }

    /**
     *  创建ad对象, Create an ad object
     * <p>
     */
    public static OxOpenAdsHelper createAd(Activity activity, String openUnitId) {
        // The platform is read once, when the helper is created.
        int openFormPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // Platform value 0 selects the Max helper; any other value selects
        // AdmobOpenAdsHelper.
        if (openFormPlatform == 0) {
            return new MaxAppOpenAdsHelper(activity, openUnitId);
        }
        else return new AdmobOpenAdsHelper(activity, openUnitId);
    }


    /**
     * 结束HelperActivity并取消检查定时器
     * End HelperActivity and cancel check timer
     */
    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    @Override
    public void clientInvokingShowAd(String placement, String errorCode) {
        // Only the "Ad Not Ready" code gets the limitation text appended before it is reported.
        if ("Ad Not Ready".equals(errorCode)) {
            errorCode = appendLimitation(errorCode);
        }
        // The duration is measured from mLastShowFailedTimestamp, and the last load error code is
        // included.
        AdEventReporter.logAdShowLimited("opneAds", adUnitId, placement, errorCode, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(placement, errorCode);
    }

    @Override
    public void destroyAd() {
        // After base cleanup the timer is cancelled, so no display check fires once the ad is
        // destroyed.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        this.mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    /**
     * 加载ad, Loading ad
     * <p>
     */
    public void loadAd() {
        // Loads with a null placement.
        loadAd(null);
    }

    /**
     * 显示ad, show ad
     *
     */
    public abstract void showAd();

    @Override
    public void loadAdInternal(String loadPlacement) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        this.mLoadPlacement = loadPlacement;
        mAdStatus = "Ad is loading";
        // mRequestTimestamp feeds the durations reported on load success, failure and restriction.
        mRequestTimestamp = System.currentTimeMillis();
        // Every event from this request carries this millisecond value as its tag.
        mTag = System.currentTimeMillis();
        // The request is logged with the full id list, not the single current id.
        AdEventReporter.logAdRequest("opneAds", mAdUnitIds.toString(), loadPlacement, mTag);
    }

    /**
     * When no ad is ready, the limitation text is appended to the given code before it is
     * reported.
     */
    public void onClientShowingLimitation(String placement, String errorCode) {
        if (!isReady()) {
            errorCode = appendLimitation(errorCode);
        }
        AdEventReporter.logAdShowLimited("opneAds", adUnitId, placement, errorCode, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    public void onClientShowingLimitation(String errorCode) {
        onClientShowingLimitation(null, errorCode);
    }

    public void setAdListener(OpenAdsListener adsListener) {
        this.mAdListener = adsListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        this.mReload = reload;
    }

    /**
     * The helper activity starts and the timer is armed before the placement is stored, so the
     * revenue and showing reports use this placement.
     */
    public void showAd(String placement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = placement;
        AdEventReporter.logAdShowing("opneAds",
                adUnitId, mShowPlacement, mNetworkName,
                mCreativeId, mTag);
    }


    /**
     * 回调限制加载ad Callback restriction loading ad
     */
    public void callLoadRestrict() {
        // Nothing is reported when no listener is set.
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("opneAds", adUnitId, placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, "Ad Load Restrict");//request ad load failure callback
        }
    }

    /**
     * 回调限制显示ad,Callback restriction shows ads
     */
    public void callShowRestrict() {
        // The show-limit report is always sent; the failure report and callback are sent only when
        // a listener is set.
        AdEventReporter.logAdShowLimited("opneAds", adUnitId, placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventReporter.logAdFailed("opneAds", adUnitId, placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }


    /**
     * 启动HelperActivity
     */
    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    /**
     * 结束HelperActivity
     */
    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd(String placement) {
        // A restricted load ends here, leaving the flags unchanged and not calling the base
        // loadAd.
        if (AdRestrictManager.getInstance().isLoadRestricted("opneAds")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // Each new load resets the flags, so its failures reach the listener and the display check
        // starts from false.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }


    /**
     * 静态调用Activity的startActivity方法, intent为null时不启动
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; the activity itself must be non-null.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
