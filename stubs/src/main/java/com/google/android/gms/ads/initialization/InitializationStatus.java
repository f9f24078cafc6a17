// Stand-in for Google Mobile Ads' initialisation status (no adapter states are reported).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
