// Stand-in for Google Mobile Ads' callback of a loaded mediation native ad.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
}
