package com.adsdk.core;

import com.adsdk.oxdiscoveryplugin.OxAdValueUtils;
import com.adsdk.oxdiscoveryplugin.PrefManager;

/**
 * The lifetime ad value in USD: every impression's revenue, kept in the revenue discovery's store.
 */
public class LtvTracker {

    public static double getLtAdValue() {
        return PrefManager.INSTANCE.getLtAdValueMicros() / OxAdValueUtils.AD_UNIT_VALUE;
    }

    static void addAdValue(double revenue) {
        PrefManager.INSTANCE.setLtAdValueMicros(PrefManager.INSTANCE.getLtAdValueMicros() + Math.round(revenue * OxAdValueUtils.AD_UNIT_VALUE));
    }
}
