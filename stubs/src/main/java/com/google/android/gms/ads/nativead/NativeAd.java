// Stand-in for Google Mobile Ads' native ad: the texts and icon the loader answered, its response
// info and paid-event listener. Its impression, reported once to the loader's AdListener with its
// paid event, happens when the NativeAdView bound to it is attached to a window.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Concrete and built with a public constructor here, while the SDK's NativeAd is abstract and only
 * the SDK makes one.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidEventListener;
    private AdListener adListener;
    private boolean impressed;

    public NativeAd(String headline, String body, String callToAction, Image icon, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    /**
     * Runs on first attach to a window, whether or not the ad is ever seen.
     */
    void recordImpression() {
        if (impressed) {
            return;
        }
        impressed = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (paidEventListener != null) {
            paidEventListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", 1500));
        }
    }

    public void destroy() {
        paidEventListener = null;
        adListener = null;
        Log.i("NativeAd", "destroyed " + headline);
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
