/*
 * Keeps twelve values of one displayed event, fixed from construction, and passes them on in
 * run(). The fields are declared in a different order from the constructor's parameters. Only the
 * parameter order matters to callers, and run() follows it.
 */
package com.adsdk.core;

/**
 * Reports the unit's displayed event through AdEventReporter.logAdAdapterShown on the background handler.
 */
final class AdAdapterShownTask implements Runnable {
    private final String adFormat;
    private final String adUnitId;
    private final String creativeId;
    private final double revenue;
    private final String placement;
    private final long tag;
    private final long loadedTag;
    private final String adSize;
    private final String network;
    private final String waterfall;
    private final int networkCount;
    private final long latency;

    /**
     * tag and loadedTag are longs that sit side by side right after placement, so swapping them
     * compiles without notice. latency is a third long, further along.
     */
    AdAdapterShownTask(String adFormat, String adUnitId, String placement, long tag, long loadedTag, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.tag = tag;
        this.loadedTag = loadedTag;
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
        AdEventReporter.logAdAdapterShown(adFormat, adUnitId, placement, tag, loadedTag, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }
}
