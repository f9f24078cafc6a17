/*
 * Keeps twelve values of one load event, fixed from construction, and passes them on in run().
 * Unlike the click, close and shown tasks, it carries no loadedTag: tag is its last value, and
 * duration and latency are its other longs.
 */
package com.adsdk.core;

/**
 * Reports the unit's loaded event through AdEventReporter.logAdAdapterLoaded on the background handler.
 */
final class AdAdapterLoadedTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String placement;

    private final long duration;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final long latency;

    private final String creativeId;

    private final double revenue;

    private final long tag;

    /**
     * duration, latency and tag are all longs, so only their positions tell them apart. run()
     * passes them in this same order.
     */
    AdAdapterLoadedTask(String adFormat, String adUnitId, String placement, long duration, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue, long tag) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.duration = duration;
        this.adSize = adSize;
        this.network = network;
        this.waterfall = waterfall;
        this.networkCount = networkCount;
        this.latency = latency;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.tag = tag;
    }

    @Override
    public void run() {
        AdEventReporter.logAdAdapterLoaded(adFormat, adUnitId, placement, duration, adSize, network, waterfall, networkCount, latency, creativeId, revenue, tag);
    }
}
