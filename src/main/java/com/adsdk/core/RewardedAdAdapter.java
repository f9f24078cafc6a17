/*
 * Abstract rewarded-ad listener: subclasses must handle onRewardEarned, while show and close
 * callbacks default to doing nothing.
 */
package com.adsdk.core;

import com.adsdk.android.ads.rewarded.AdReward;

public abstract class RewardedAdAdapter implements InternalAdListenerBase {

    public abstract void onRewardEarned(AdReward adReward, String adPlatform, String networkName, String adFormat, String adUnitIdentifier, int adGroupId, String channelId, double adValue);

    public void onAdShown() {
    }

    public void onAdClosed() {
    }

}
