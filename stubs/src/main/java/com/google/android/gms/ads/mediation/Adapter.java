// Stand-in for Google Mobile Ads' mediation adapter base: what an adapter loaded by class name
// overrides. Nothing here loads ads; the adapter does.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

/**
 * Every load method is abstract here; in the SDK they have default bodies that fail the load for
 * unsupported formats.
 */
public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract void loadBannerAd(MediationBannerAdConfiguration adConfiguration,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration adConfiguration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadNativeAd(MediationNativeAdConfiguration adConfiguration,
                                      MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);

    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();
}
