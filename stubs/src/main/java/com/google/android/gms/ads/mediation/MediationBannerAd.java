// Stand-in for Google Mobile Ads' mediation banner ad: the view that shows it.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
