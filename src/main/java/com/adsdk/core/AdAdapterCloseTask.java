/*
 * Holds thirteen values of one close event, fixed at construction, and passes them to the reporter
 * when run() executes. showDuration is the fourth value, ahead of the size and network fields,
 * while tag and loadedTag come last.
 */
package com.adsdk.core;

/**
 * Reports the unit's hidden event through AdEventReporter.logAdAdapterClose on the background handler.
 */
final class AdAdapterCloseTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String placement;

    private final long showDuration;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final long latency;

    private final String creativeId;

    private final double revenue;

    private final long tag;

    private final long loadedTag;

    /**
     * Four parameters are longs (showDuration, latency, tag and loadedTag), so the compiler cannot
     * tell them apart. Callers must pass them in exactly this order.
     */
    AdAdapterCloseTask(String adFormat, String adUnitId, String placement, long showDuration, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue, long tag, long loadedTag) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.showDuration = showDuration;
        this.adSize = adSize;
        this.network = network;
        this.waterfall = waterfall;
        this.networkCount = networkCount;
        this.latency = latency;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.tag = tag;
        this.loadedTag = loadedTag;
    }

    @Override
    public void run() {
        // The task does nothing besides this call, so running it twice calls logAdAdapterClose
        // twice.
        AdEventReporter.logAdAdapterClose(adFormat, adUnitId, placement, showDuration, adSize, network, waterfall, networkCount, latency, creativeId, revenue, tag, loadedTag);
    }
}
