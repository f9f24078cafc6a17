// Stand-in for Google Mobile Ads' configuration of a mediation banner ad request.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
