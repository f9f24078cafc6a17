package com.adsdk.core;

/**
 * An ad unit id of a MAX waterfall and the type of unit that loads it ("interstitial", "native" or
 * "rewarded").
 */
public class AdUnitEntry {
    private final String adUnitId;
    private final String adType;

    public AdUnitEntry(String adUnitId, String adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }
}
