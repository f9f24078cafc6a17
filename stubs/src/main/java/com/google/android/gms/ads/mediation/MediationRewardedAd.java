// Stand-in for Google Mobile Ads' mediation rewarded ad, which Google Mobile Ads shows through it.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
