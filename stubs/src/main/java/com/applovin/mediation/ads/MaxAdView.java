// Stand-in for AppLovin MAX's banner/MREC view: a plain FrameLayout. A load of a non-empty ad unit
// id answers onAdLoaded, then the impression (onAdDisplayed) with its revenue; an empty id answers
// onAdLoadFailed. Every answer comes on the main looper, none after destroy(). Auto refresh starts
// and stops as called, logged under "MaxAdView".
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * This map is stored but never read in this stub, so extra parameters change nothing about a
     * load. The real view passes them on to the SDK.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "Invalid ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format, placement);
            listener.onAdLoaded(ad);
            handler.post(() -> {
                if (destroyed) {
                    return;
                }
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            });
        });
    }

    /**
     * Only logs in this stub, so no reload is ever scheduled. The real MaxAdView reloads its ad on
     * a timer while auto refresh is on.
     */
    public void startAutoRefresh() {
        Log.i("MaxAdView", "auto refresh started " + adUnitId);
    }

    public void stopAutoRefresh() {
        Log.i("MaxAdView", "auto refresh stopped " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        Log.i("MaxAdView", "destroyed " + adUnitId);
    }
}
