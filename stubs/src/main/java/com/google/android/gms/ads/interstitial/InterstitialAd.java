// Stand-in for Google Mobile Ads' interstitial ad (see FullScreenAdStandIn for its behaviour).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, InterstitialAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /**
     * The activity goes unused; no ad is drawn, only the callbacks run.
     */
    public void show(Activity activity) {
        answerShow(() -> {
        });
    }
}
