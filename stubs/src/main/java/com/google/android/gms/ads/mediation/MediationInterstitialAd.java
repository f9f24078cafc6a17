// Stand-in for Google Mobile Ads' mediation interstitial ad, which Google Mobile Ads shows through it.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
