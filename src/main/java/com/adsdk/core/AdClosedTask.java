/*
 * Keeps twelve values of one close event at the helper level, fixed at construction, and passes
 * them to logAdClosed in run(). Unlike AdAdapterCloseTask, it has no loadedTag, and tag comes
 * right after showDuration rather than last.
 */
package com.adsdk.core;

/**
 * Reports the helper's closed event through AdEventReporter.logAdClosed on the background handler.
 */
final class AdClosedTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String creativeId;

    private final double revenue;

    private final String placement;

    private final long showDuration;

    private final long tag;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final long latency;

    /**
     * showDuration, tag and latency are longs, and the first two are adjacent. Callers must keep
     * this order, which run() repeats exactly.
     */
    AdClosedTask(String adFormat, String adUnitId, String placement, long showDuration, long tag, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.showDuration = showDuration;
        this.tag = tag;
        this.adSize = adSize;
        this.network = network;
        this.waterfall = waterfall;
        this.networkCount = networkCount;
        this.latency = latency;
        this.creativeId = creativeId;
        this.revenue = revenue;
    }

    @Override
    public void run() {
        AdEventReporter.logAdClosed(adFormat, adUnitId, placement, showDuration, tag, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }
}
