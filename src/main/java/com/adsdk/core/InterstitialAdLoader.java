/*
 * Requests an AdMob interstitial for the mediation adapter and answers the mediation load
 * callback. On a load it keeps the ad, reports success and sets a
 * MediationAdForwarding.FullScreen, built from the callback that onSuccess returns, as the ad's
 * full-screen content callback. On a failure it passes AdMob's LoadAdError to onFailure.
 * interstitialAd is set only when a load succeeds, so showAd relies on a finished successful load.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * Loads AdMob's interstitial for AdmobMediationAdapter and shows it when AdMob asks.
 */
public class InterstitialAdLoader implements MediationInterstitialAd {
    private final MediationInterstitialAdConfiguration adConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback;
    private InterstitialAd interstitialAd;

    public InterstitialAdLoader(MediationInterstitialAdConfiguration adConfiguration,
                                MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void load() {
        InterstitialAd.load(adConfiguration.getContext(), MediationAdForwarding.adUnitId(adConfiguration),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // onSuccess runs before the ad can be shown, so the forwarding callback is
                        // in place before any full-screen event.
                        ad.setFullScreenContentCallback(new MediationAdForwarding.FullScreen(callback.onSuccess(InterstitialAdLoader.this)));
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
        // The cast throws ClassCastException when the context passed in is not an Activity.
        interstitialAd.show((Activity) context);
    }
}
