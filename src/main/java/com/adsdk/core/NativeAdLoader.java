/*
 * Builds an AdMob native ad request from the mediation configuration's context and ad unit id.
 * When AdMob delivers a native ad, its headline, body, call to action and icon are copied into a
 * UnifiedNativeAdMapper, which is passed to the mediation callback's onSuccess. The ad callback
 * that onSuccess returns is stored on a MediationAdForwarding.Listener. That same listener is
 * AdMob's ad listener, so later ad events can be passed on to mediation.
 */
package com.adsdk.core;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

/**
 * Loads AdMob's native ad for AdmobMediationAdapter and maps its headline, body, call to action
 * and icon onto the mediation native ad.
 */
public class NativeAdLoader {
    private final MediationNativeAdConfiguration adConfiguration;
    private final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback;

    public NativeAdLoader(MediationNativeAdConfiguration adConfiguration,
                          MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void load() {
        // Created before the builder so the native ad lambda can hand it the ad callback that
        // onSuccess returns.
        MediationAdForwarding.Listener listener = new MediationAdForwarding.Listener(callback);
        new AdLoader.Builder(adConfiguration.getContext(), MediationAdForwarding.adUnitId(adConfiguration))
                .forNativeAd(nativeAd -> {
                    UnifiedNativeAdMapper mapper = new UnifiedNativeAdMapper();
                    mapper.setHeadline(nativeAd.getHeadline());
                    mapper.setBody(nativeAd.getBody());
                    mapper.setCallToAction(nativeAd.getCallToAction());
                    mapper.setIcon(nativeAd.getIcon());
                    listener.adCallback = callback.onSuccess(mapper);
                })
                .withAdListener(listener)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
