// Stand-in for Google Mobile Ads' callback of a loaded mediation rewarded ad: the shared events
// and the reward.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onUserEarnedReward(RewardItem rewardItem);
}
