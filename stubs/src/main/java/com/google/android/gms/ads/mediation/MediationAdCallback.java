// Stand-in for the events every Google Mobile Ads mediation ad callback takes from an adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
