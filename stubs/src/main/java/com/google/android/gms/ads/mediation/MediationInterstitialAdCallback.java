// Stand-in for Google Mobile Ads' callback of a loaded mediation interstitial ad.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
}
