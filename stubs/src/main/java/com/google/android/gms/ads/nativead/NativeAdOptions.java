// Stand-in for Google Mobile Ads' native ad options (callers build them with no settings).
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
