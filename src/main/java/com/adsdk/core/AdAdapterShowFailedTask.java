/*
 * Keeps twelve values of one failed display, fixed at construction, and passes them on in run().
 * It carries an error text and has no revenue or latency value, both of which the shown task
 * holds.
 */
package com.adsdk.core;

/**
 * Reports the unit's display-failed event through AdEventReporter.logAdAdapterShowFailed on the background handler.
 */
final class AdAdapterShowFailedTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String placement;

    private final long duration;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final String creativeId;

    private final String error;

    private final long tag;

    private final long loadedTag;

    /**
     * error follows creativeId, and both are Strings, as are adSize, network and waterfall.
     * Callers must keep this order, because the compiler cannot catch a swap among them.
     */
    AdAdapterShowFailedTask(String adFormat, String adUnitId, String placement, long duration, String adSize, String network, String waterfall, int networkCount, String creativeId, String error, long tag, long loadedTag) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.duration = duration;
        this.adSize = adSize;
        this.network = network;
        this.waterfall = waterfall;
        this.networkCount = networkCount;
        this.creativeId = creativeId;
        this.error = error;
        this.tag = tag;
        this.loadedTag = loadedTag;
    }

    @Override
    public void run() {
        AdEventReporter.logAdAdapterShowFailed(adFormat, adUnitId, placement, duration, adSize, network, waterfall, networkCount, creativeId, error, tag, loadedTag);
    }
}
