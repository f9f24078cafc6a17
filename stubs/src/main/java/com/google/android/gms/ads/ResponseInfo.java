// Stand-in for Google Mobile Ads' response info. The stand-in service fills every ad from the
// AdMob network itself, so the mediation adapter is always AdMob's.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
