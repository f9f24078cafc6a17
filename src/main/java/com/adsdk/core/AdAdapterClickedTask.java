/*
 * Captures eleven values of one clicked event when the task is constructed, so the report carries
 * them as they were then, even if the caller's variables change before run() executes. The fields
 * are final and run() is their only reader.
 */
package com.adsdk.core;

/**
 * Reports the unit's clicked event through AdEventReporter.logAdAdapterClicked on the background handler.
 */
final class AdAdapterClickedTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String placement;

    private final long tag;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final String creativeId;

    private final double revenue;

    private final long loadedTag;

    AdAdapterClickedTask(String adFormat, String adUnitId, String placement, long tag, String adSize, String network, String waterfall, int networkCount, String creativeId, double revenue, long loadedTag) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.tag = tag;
        this.adSize = adSize;
        this.network = network;
        this.waterfall = waterfall;
        this.networkCount = networkCount;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.loadedTag = loadedTag;
    }

    @Override
    public void run() {
        // Passes the fields in the constructor's parameter order. Keep both orders in step,
        // because neighbouring String and long parameters would accept a swap without a compile
        // error.
        AdEventReporter.logAdAdapterClicked(adFormat, adUnitId, placement, tag, adSize, network, waterfall, networkCount, creativeId, revenue, loadedTag);
    }
}
