package com.adsdk.oxfbplugin

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.appevents.AppEventsLogger

/**
 * Facebook app events for the SDK's trackers. An event with a "value" is logged with it as its
 * value to sum.
 */
object OxFBPlugin {
    private const val TAG = "OxAdSdk"

    fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        if (context == null) {
            Log.e(TAG, "Try to track facebook event but context is null")
            return
        }
        val logger = AppEventsLogger.newLogger(context)
        if (params != null && params.containsKey("value")) {
            logger.logEvent(eventName, params.getDouble("value"), params)
        } else {
            logger.logEvent(eventName, params)
        }
    }
}
