/*
 * Holds the details of one displayed ad, fixed at construction in final fields, so the report can
 * be queued and sent later with the values of that moment. Running the task passes them unchanged
 * to AdEventReporter.logAdShown.
 */
package com.adsdk.core;

/**
 * Reports the helper's displayed event through AdEventReporter.logAdShown on the background handler.
 */
final class AdShownTask implements Runnable {
    private final String adFormat;

    private final String adUnitId;

    private final String placement;

    private final long tag;

    private final String adSize;

    private final String network;

    private final String waterfall;

    private final int networkCount;

    private final long latency;

    private final String creativeId;

    private final double revenue;

    /**
     * The arguments keep logAdShown's parameter order. A new field must be added in the same
     * position in the constructor, in the field list and in the call in run.
     */
    AdShownTask(String adFormat, String adUnitId, String placement, long tag, String adSize, String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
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
        // Nothing is read at run time. Each run sends the same stored values, so running a task
        // twice logs the same display twice.
        AdEventReporter.logAdShown(adFormat, adUnitId, placement, tag, adSize, network, waterfall, networkCount, latency, creativeId, revenue);
    }
}
