package com.adsdk.oxdiscoveryplugin

import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.config.OxRemoteConfigHelper
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager

/**
 * Entry of the revenue discovery: impression revenue goes to OxAdValueUtils, which keeps the
 * daily value and fires the LTV and total-revenue events through trackEvent.
 */
object OxDiscoveryPlugin {

    /**
     * Fans the event out by the platforms' event lists. An event that names no Adjust event type
     * goes to Adjust as a plain event (type 1), tracked there when its token is known.
     */
    fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        val extras = if (params == null) Bundle() else Bundle(params)
        if (!extras.containsKey(OxAdValueUtils.ADJUST_EVENT_TYPE)) {
            extras.putInt(OxAdValueUtils.ADJUST_EVENT_TYPE, 1)
        }
        OxAdValueUtils.handleEventValue(eventName, extras)
    }

    fun getRcDouble(key: String, defaultValue: Double): Double = OxRemoteConfigHelper.getDouble(key, defaultValue)

    fun onDailyLevelChanged(level: Int) {
        KeywordsAndUserPropertiesManager.getInstance().setDailyLevel(level)
    }

    fun logAdmobImpressionRevenue(context: Context?, placement: String?, adUnitId: String?, adFormat: String?,
                                  networkName: String?, micros: Long, precisionType: Int, coreLevel: Int) {
        OxAdValueUtils.logAdmobImpressionRevenue(context, placement, adUnitId, adFormat, networkName, micros, precisionType, coreLevel)
    }

    fun logMaxImpressionRevenue(context: Context?, placement: String?, revenue: Double, countryCode: String?,
                                adUnitId: String?, networkName: String?, networkPlacement: String?, creativeId: String?,
                                adPlacement: String?, adFormat: String?, coreLevel: Int) {
        OxAdValueUtils.logMaxImpressionRevenue(context, placement, revenue, countryCode, adUnitId, networkName,
            networkPlacement, creativeId, adPlacement, adFormat, coreLevel)
    }
}
