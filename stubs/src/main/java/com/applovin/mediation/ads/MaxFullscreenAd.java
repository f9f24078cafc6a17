// Part of the AppLovin MAX stand-in: what its full-screen ads share. A load of a non-empty ad unit
// id fills and an empty one fails; a show reports displayed, the impression revenue, what the
// format adds (the reward), then hidden. Every answer comes on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {
    final String adUnitId;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "Invalid ad unit id"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, null);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(String placement, Activity activity) {
        if (!isReady()) {
            Log.w("AppLovinSdk", "Attempting to show " + format + " " + adUnitId + " that is not ready");
            return;
        }
        MaxAd ad = new MaxAd(adUnitId, format, placement);
        loadedAd = null;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** What a format adds between display and hide. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
    }
}
