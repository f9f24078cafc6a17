// Stand-in for Google Mobile Ads' app-open ad (see FullScreenAdStandIn for its behaviour).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends FullScreenAdStandIn {
    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        answerLoad(adUnitId, AppOpenAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /**
     * Nothing is drawn over the activity, unlike the SDK; only the callbacks run.
     */
    public void show(Activity activity) {
        answerShow(() -> {
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
