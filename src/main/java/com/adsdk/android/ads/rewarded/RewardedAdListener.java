package com.adsdk.android.ads.rewarded;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of a rewarded ad: the ad's events and the reward.
 */
public class RewardedAdListener extends AdEventListener {
    public void onUserRewarded(AdReward adReward) {
    }

    public void onRewardedVideoStarted() {
    }

    public void onRewardedVideoCompleted() {
    }
}
