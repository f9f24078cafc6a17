// Stand-in for Google Mobile Ads' banner/MREC view: a plain FrameLayout. A load answers its
// AdListener on the main looper; a loaded ad then reports an impression and its paid event.
// Nothing is reported after destroy().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Nothing is drawn inside this view, unlike the SDK's banner.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        String id = adUnitId;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (id == null || id.isEmpty()) {
                Log.w("AdView", "load failed: invalid ad unit id");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
                }
                return;
            }
            responseInfo = new ResponseInfo();
            Log.i("AdView", "loaded " + id + " " + adSize);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            handler.post(() -> {
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            });
            handler.post(() -> {
                if (!destroyed && paidEventListener != null) {
                    // A fixed value of 1500 micros in USD, where the SDK reports what the
                    // impression earned.
                    paidEventListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", 1500));
                }
            });
        });
    }

    /**
     * Only logs; the SDK's pause stops the ad's work until resume.
     */
    public void pause() {
        Log.i("AdView", "paused " + adUnitId);
    }

    public void resume() {
        Log.i("AdView", "resumed " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        Log.i("AdView", "destroyed " + adUnitId);
    }
}
