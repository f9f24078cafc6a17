// Stand-in for Google Mobile Ads' load error: an AdError handed to load callbacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
