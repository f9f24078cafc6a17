// Part of the Google Mobile Ads stand-in, not a class of Google's: what its full-screen ads share.
// A load of a non-empty ad unit id answers the ad, an empty one a LoadAdError; a show reports
// showed, the impression, the paid event, what the format adds (the reward), then dismissed. All
// of it answers on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class FullScreenAdStandIn {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener paidEventListener;

    protected FullScreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <A> void answerLoad(String adUnitId, Function<String, A> ad, Consumer<A> onLoaded,
                                         Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.w("MobileAds", "load failed: invalid ad unit id");
                onFailed.accept(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
            } else {
                Log.i("MobileAds", "loaded " + adUnitId);
                onLoaded.accept(ad.apply(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void answerShow(Runnable beforeDismiss) {
        Log.i("MobileAds", "show " + adUnitId);
        handler.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        handler.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdImpression();
            }
        });
        handler.post(() -> {
            if (paidEventListener != null) {
                paidEventListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", 1500));
            }
        });
        handler.post(beforeDismiss);
        handler.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
