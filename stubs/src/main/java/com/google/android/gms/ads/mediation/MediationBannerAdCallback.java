// Stand-in for Google Mobile Ads' callback of a loaded mediation banner ad.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
