/*
 * Builds an AdMob banner view for the mediation adapter and reports success to the mediation load
 * callback only after that view has loaded. The same view is then returned from getView. load must
 * be called before getView returns a view.
 */
package com.adsdk.core;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * Loads AdMob's banner for AdmobMediationAdapter. The loaded AdView is the mediation banner's view.
 */
public class BannerAdLoader implements MediationBannerAd {
    private final MediationBannerAdConfiguration adConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback;
    private AdView adView;

    public BannerAdLoader(MediationBannerAdConfiguration adConfiguration,
                          MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void load() {
        adView = new AdView(adConfiguration.getContext());
        // The ad unit id is taken from the mediation configuration through
        // MediationAdForwarding.adUnitId.
        adView.setAdUnitId(MediationAdForwarding.adUnitId(adConfiguration));
        // The size is always AdSize.BANNER, and nothing read from the configuration changes it.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new MediationAdForwarding.Listener(callback) {
            @Override
            public void onAdLoaded() {
                // Success is reported only here, after AdMob has loaded the view. The callback
                // that onSuccess returns is stored in the listener's adCallback field.
                adCallback = callback.onSuccess(BannerAdLoader.this);
            }
        });
        // The load is asynchronous, so load returns before any load result arrives.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View getView() {
        // Returns null until load has run, and the view may not have loaded yet.
        return adView;
    }
}
