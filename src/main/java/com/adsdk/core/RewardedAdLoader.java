/*
 * Loads an AdMob rewarded ad with the configuration's context and ad unit id, and is itself the
 * MediationRewardedAd given to mediation. On load it keeps the ad, takes the ad callback that
 * onSuccess returns and attaches a MediationAdForwarding.FullScreen built on that callback. A load
 * failure goes to onFailure with AdMob's error. showAd uses both stored fields, so it depends on a
 * successful load, and it casts its context to Activity.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads AdMob's rewarded ad for AdmobMediationAdapter and shows it when AdMob asks; the reward
 * goes to the mediation callback as AdMob's RewardItem.
 */
public class RewardedAdLoader implements MediationRewardedAd {
    private final MediationRewardedAdConfiguration adConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback;
    private RewardedAd rewardedAd;
    private MediationRewardedAdCallback adCallback;

    public RewardedAdLoader(MediationRewardedAdConfiguration adConfiguration,
                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void load() {
        RewardedAd.load(adConfiguration.getContext(), MediationAdForwarding.adUnitId(adConfiguration),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        adCallback = callback.onSuccess(RewardedAdLoader.this);
                        // Attached after onSuccess because the forwarder is built on the ad
                        // callback that onSuccess returns.
                        ad.setFullScreenContentCallback(new MediationAdForwarding.FullScreen(adCallback));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * AdMob shows the ad with the activity it is given.
     */
    @Override
    public void showAd(Context context) {
        // Each reward AdMob reports is handed unchanged to the mediation ad callback stored at
        // load.
        rewardedAd.show((Activity) context, rewardItem -> adCallback.onUserEarnedReward(rewardItem));
    }
}
