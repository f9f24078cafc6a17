// Stand-in for AppLovin MAX's loaded ad: what the stand-in SDK filled, answered from its load
// input. Each impression of the stand-in service carries a small revenue, so revenue paths run.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    /** Revenue in USD of one impression of the stand-in service. */
    public static final double IMPRESSION_REVENUE = 0.002;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.waterfall = new MaxAdWaterfallInfo(adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId + "_placement";
    }

    public String getCreativeId() {
        return "creative_" + adUnitId;
    }

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }
}
