package com.adsdk.core;

/**
 * Last step before a MAX ad loads: in debug mode the ad about to load is logged.
 */
public class AdViewConfigurer {
    private static final AdViewConfigurer instance = new AdViewConfigurer();

    public static AdViewConfigurer getInstance() {
        return instance;
    }

    public void configure(Object ad, boolean debug) {
        if (debug) {
            AdLog.logDebug("Loading " + ad);
        }
    }
}
