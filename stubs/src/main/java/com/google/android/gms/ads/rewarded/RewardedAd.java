// Stand-in for Google Mobile Ads' rewarded ad: a show grants the reward (10 "coins") before the
// ad is dismissed (see FullScreenAdStandIn for the rest of its behaviour).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, RewardedAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        answerShow(() -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 10;
                    }
                });
            }
        });
    }
}
