// Stand-in for Google Mobile Ads' load callback of a mediation adapter: onSuccess takes the loaded
// ad and answers the callback its events go to; onFailure takes the load error.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError adError);
}
