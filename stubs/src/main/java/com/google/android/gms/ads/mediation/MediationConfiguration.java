// Stand-in for Google Mobile Ads' per-network configuration handed to an adapter's initialize
// (the adapter reads none of it).
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
