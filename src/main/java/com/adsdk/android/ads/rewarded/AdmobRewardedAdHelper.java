/*
 * Loads and shows Google Mobile Ads rewarded ads from an ordered list of ad unit ids, trying each
 * id in turn until one loads. loadAdInternal resets the layer index to -1 and calls loadNextLayer,
 * which advances the index on the UI thread and requests that id. loadCallback then either stores
 * the loaded RewardedAd and attaches the paid-event and full-screen listeners, or reports the
 * failure and moves on to the next id. The rewardedAd field is the shared state: non-null means
 * ready. showAd checks restrictions, readiness and the memory limit, then shows the ad after a
 * short delay, and the callbacks report each lifecycle event to AdEventReporter and
 * mInternalAdListener.
 */
package com.adsdk.android.ads.rewarded;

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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedAdHelper extends OxRewardedAdHelper {
    /**
     * Set in onAdLoaded and cleared on load failure, on dismissal and in destroyAd; isReady is
     * true exactly while it is non-null.
     */
    public RewardedAd rewardedAd;

    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            AdmobRewardedAdHelper.this.rewardedAd = ad;
            // The listeners are attached at load time, so later show, click and paid events for
            // this ad reach the callbacks below.
            AdmobRewardedAdHelper.this.rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            AdmobRewardedAdHelper.this.rewardedAd.setOnPaidEventListener(paidEventListener);

            String mediationAdapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, mediationAdapterClassName, null, 0, 0L,
                        null, 0.0);
            }
            AdEventReporter.postAdAdapterLoaded("rewarded", adUnitId, placement, getDuration(mRequestTimestamp), null, mediationAdapterClassName,
                    null, 0, 0L, null, 0.0, mTag);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            String failedAdUnitId = adUnitId;
            // Clearing here keeps isReady false while the remaining ids are tried.
            AdmobRewardedAdHelper.this.rewardedAd = null;
            AdEventReporter.logAdAdapterFailed("rewarded", failedAdUnitId, placement, error.getMessage(), getDuration(mRequestTimestamp), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoadFailed(failedAdUnitId, error.getCode() + "", error.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            // Fall through to the next ad unit id while any are left
            if (layers < mAdUnitIds.size() - 1) {
                // With three ids, failures at layers 0 and 1 (both below 2) advance to the next
                // id; a failure at layer 2 ends the chain with no further request.
                loadNextLayer();
            }
        }
    };

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // Paid events can arrive after dismissal has cleared the field, so the adapter name
            // then falls back to "unknown".
            String mediationAdapterClassName = (AdmobRewardedAdHelper.this.rewardedAd != null) ? AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdEventReporter.logAdmobImpressionRevenue(adUnitId, "rewarded", mediationAdapterClassName, adValue, mShowPlacement);
        }
    };

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();

            String mediationAdapterClassName = AdmobRewardedAdHelper.this.rewardedAd == null ? null : AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();

            AdEventReporter.postAdAdapterClicked("rewarded", adUnitId, placement, null, mediationAdapterClassName, null, 0,
                    null, 0.0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(adUnitId, mShowPlacement, null, mediationAdapterClassName, null, 0,
                        null, 0.0);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // The adapter name is read before the field is cleared below, so the close event still
            // carries it.
            String mediationAdapterClassName = AdmobRewardedAdHelper.this.rewardedAd == null ? null : AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.postAdAdapterClose("rewarded", adUnitId, placement, null, mediationAdapterClassName, null, 0, 0L,
                    null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(adUnitId, mShowPlacement, null, mediationAdapterClassName, null, 0, 0L,
                        null, 0.0, getDuration(mShowingTimestamp));
            }

            // Clearing after reporting makes isReady false, so another load must finish before the
            // next show.
            AdmobRewardedAdHelper.this.rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            String mediationAdapterClassName = AdmobRewardedAdHelper.this.rewardedAd == null ? null : AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();

            AdEventReporter.postAdAdapterShowFailed("rewarded", adUnitId, placement, null, mediationAdapterClassName, null, 0,
                    null, adError.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, adError.getMessage(), mShowPlacement, null, mediationAdapterClassName, null, 0,
                        null, getDuration(mRequestTimestamp));
            }
            // When mReload is set, a failed show starts a fresh load for the load placement, and
            // the flag marks that load as coming from a display failure; loadAdInternal still
            // returns early if a load is already RUNNING.
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                loadAdInternal(placement);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String mediationAdapterClassName = AdmobRewardedAdHelper.this.rewardedAd == null ? null : AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();

            AdEventReporter.postAdAdapterShown("rewarded", adUnitId, placement, null, mediationAdapterClassName, null, 0,
                    0L, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, mShowPlacement, null, mediationAdapterClassName, null, 0,
                        0L, null, 0.0);
            }
        }
    };

    public AdmobRewardedAdHelper(Activity activity, String adUnitsId) {
        super(activity, adUnitsId);
    }

    @Override
    public void destroyAd() {
        // Dropping the reference makes isReady false at once.
        this.rewardedAd = null;
        // Clears this helper's pending reload on the shared main-thread handler; other helpers'
        // posts stay.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return this.rewardedAd != null;
    }

    @Override
    public void loadAdInternal(String placement) {
        // Without an activity there is nothing to load into or run on, so the request is dropped
        // without any callback.
        if (this.mActivity == null) {
            return;
        }
        this.isReturn = false;
        // A load already in flight wins, and a second call only resets isReturn.
        if (this.loadStatus == BaseAdHelper.LoadStatus.RUNNING) {
            return;
        }
        this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
        this.placement = placement;
        // Starts at -1 so that the first increment in loadNextLayer lands on index 0.
        this.layers = -1;
        super.loadAdInternal(placement);
        AdLog.logDebug("Request AdmobRewardedAdHelper ，" + placement + ", mAdUnitIds : " + this.mAdUnitIds.toString());
        loadNextLayer();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // The restriction check comes first, so a restricted show is reported even when no
        // activity is attached.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
        } else if (this.mActivity == null) {
        } else {
            // The readiness and memory checks, and the show itself, run on the UI thread.
            this.mActivity.runOnUiThread(() -> {
                if (!isReady()) {
                    clientInvokingShowAd(placement, "Ad Not Ready");
                    return;
                }
                // A memory-limited show is reported as a display failure through
                // notifyListenerFailure, not through clientInvokingShowAd.
                if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
                    AdEventReporter.logMemoryLimited("rewarded", adUnitId, placement, mTag);
                    notifyListenerFailure(placement, "Memory limit reached");
                    return;
                }

                // Reported with no failure message only after both checks above have passed.
                clientInvokingShowAd(placement, null);

                super.showAd(placement);

                // Created inside runOnUiThread, so this Handler posts to the UI thread's looper.
                // During the 100 ms delay the field can be cleared, which is why it is checked
                // again before showing.
                new Handler().postDelayed(
                        () -> {
                            if (rewardedAd != null) {
                                rewardedAd.show(
                                        mActivity,
                                        rewardItem -> {
                                            // The reward callback reads the field again with null
                                            // guards, because dismissal or destroyAd may already
                                            // have cleared it.
                                            ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
                                            String mediationAdapterClassName = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
                                            AdEventReporter.postAdAdapterGottenCredit("rewarded", adUnitId, placement, null, mediationAdapterClassName, null, 0,
                                                    null, 0.0, mTag, mTag);
                                            if (mInternalAdListener != null) {
                                                // Maps the AdMob reward amount and type onto the
                                                // AdReward amount and label.
                                                AdReward adReward = new AdReward();
                                                adReward.setAmount(rewardItem.getAmount());
                                                adReward.setLabel(rewardItem.getType());
                                                mInternalAdListener.onAdRewarded(adReward, adUnitId, mShowPlacement, mediationAdapterClassName, null, 0,
                                                        null, 0.0);
                                            }
                                        });
                            }
                        },
                        100L);
            });
        }
    }

    public final void loadNextLayer() {
        // The index increment and the request happen together in one UI-thread task, so every
        // request uses the id at its own index.
        mActivity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            layers++;
            // True only at the final index; for example, with three ids it becomes true when
            // layers reaches 2.
            isLastLayers = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
            // Requires mAdUnitIds to hold at least layers + 1 entries. The failure path checks
            // this before calling, and loadAdInternal relies on the list being non-empty.
            adUnitId = mAdUnitIds.get(layers);
            AdLog.logDebug("Request AdmobRewardedAdHelper frequency " + layers + ", id = " + adUnitId);
            // Only the first five ids are included in the reported request event.
            String adUnitIdsListStr = AppUtils.getFirstFiveElements(mAdUnitIds).toString();
            AdEventReporter.logAdAdapterRequest("rewarded", adUnitIdsListStr, placement, layers, mTag);
            RewardedAd.load(mActivity, adUnitId, adRequest, loadCallback);
        });
    }

    /**
     * Reports a display failure, adding the adapter name of the loaded ad if one is present; the
     * memory-limit path in showAd calls it.
     */
    public final void notifyListenerFailure(String placement, String message) {
        if (mInternalAdListener != null) {
            RewardedAd rewardedAd = this.rewardedAd;
            ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
            String mediationAdapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onAdDisplayFailed(adUnitId, message, placement, null, mediationAdapterClassName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }
}
