/*
 * Forwards selected analytics events to the ThinkingAnalytics SDK, taking the app id and server
 * URL from AndroidManifest meta-data. trackEvent drops any event whose name is not in the allow
 * list. On the first accepted call it creates the shared SDK instance, then reuses it for later
 * calls. Bundle parameters are converted to a JSONObject key by key before tracking.
 */
package com.adsdk.oxtaplugin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.prilaren.oxforunity.JsonUtils
import org.json.JSONObject

object OxTAPlugin {
    private const val TAG = "OxAdSdk"

    // For TD
    private const val METADATA_OX_TA_APP_ID = "ox.ta.app.id"
    private const val METADATA_OX_TA_SERVER_URL = "ox.ta.server.url"
    /**
     * Allow list: trackEvent ignores events with any other name.
     */
    private val taEvents: List<String> = listOf(
        "Ad_Impression_Revenue"
    )

    /**
     * Stays null until both meta-data values are found, so while either is missing every accepted
     * call reads the manifest again and logs an error.
     */
    private var taSdkInstance: ThinkingAnalyticsSDK? = null
    private const val EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"


    private fun getStringMetadata(context: Context, key: String): String? {
        // Throws NameNotFoundException if the package is not found; metaData is null when the
        // manifest declares no meta-data, which reads as a missing key.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData?.getString(key)
    }

    /**
     * Each bundle value is written through JsonUtils.put under its own key, so an empty bundle
     * gives an empty object.
     */
    private fun bundle2Json(bundle: Bundle): JSONObject {
        var jsonObject = JSONObject()
        bundle.keySet().forEach { key ->
            JsonUtils.put(jsonObject, key, bundle.get(key))
        }
        return jsonObject
    }

    fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        if (!taEvents.contains(eventName)) {
            return
        }
        if (context == null) {
            Log.e(TAG, "Try to track facebook event but context is null")
            return
        }
        if (taSdkInstance == null) {
            val appId = getStringMetadata(context, METADATA_OX_TA_APP_ID)
            val serverUrl = getStringMetadata(context, METADATA_OX_TA_SERVER_URL)
            if (appId.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_APP_ID not found in AndroidManifest.xml")
                return
            }
            if (serverUrl.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_SERVER_URL not found in AndroidManifest.xml")
                return
            }
            val config = TDConfig.getInstance(context, appId, serverUrl)
            taSdkInstance = ThinkingAnalyticsSDK.sharedInstance(config)
        }
        // A null params bundle is tracked with a null property object.
        taSdkInstance?.track(eventName, params?.let { bundle2Json(it) })
    }
}
