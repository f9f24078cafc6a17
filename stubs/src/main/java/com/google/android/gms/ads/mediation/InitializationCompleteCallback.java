// Stand-in for Google Mobile Ads' callback of a mediation adapter's initialisation.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
