// Stand-in for AppLovin MAX's native ad loader: a load of a non-empty ad unit id fills a native ad
// whose assets name the ad unit, rendered into the given view (or a plain one); an empty id fails.
// Answers come on the main looper; clicks on the call-to-action reach the listener.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "Invalid ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, placement);
            MaxNativeAdView adView = view != null ? view : new MaxNativeAdView(null, context);
            adView.render("Ad " + adUnitId, "Sponsored by " + ad.getNetworkName(), "Install",
                    v -> {
                        if (listener != null) {
                            listener.onNativeAdClicked(ad);
                        }
                    },
                    () -> {
                        if (revenueListener != null) {
                            revenueListener.onAdRevenuePaid(ad);
                        }
                    });
            listener.onNativeAdLoaded(adView, ad);
        });
    }

    public void destroy(MaxAd ad) {
    }
}
