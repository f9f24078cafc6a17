/*
 * Forwards ad SDK analytics to Adjust. trackEvent reads event_type and mediation from the params
 * bundle and routes the call to a plain Adjust event, an ad-revenue record, or both. Event tokens
 * come from a token param or from the adjustTokens map held by OxAdSdkManager, keyed by event
 * name. The attribution getters read network, campaign and adid from OxAdjustPreferenceManager; on
 * a miss they ask Adjust asynchronously and store the answer, so only later calls see it.
 */
package com.adsdk.oxadjustplugin

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.adsdk.android.ads.OxAdSdkManager

object OxAdjustPlugin {
    /**
     * Keys looked up in the caller's params bundle; ad_format and ad_unit_id are the
     * partner-parameter names written for Max revenue instead.
     */
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"
    private const val PARAM_KEY_NETWORK = "networkName"
    private const val PARAM_KEY_PLACEMENT = "placement"
    private const val PARAM_KEY_UNIT = "adUnitIdentifier"
    private const val PARAM_KEY_REVENUE = "revenue"
    private const val PARAM_KEY_AD_FORMAT = "ad_format"
    private const val PARAM_KEY_AD_UNIT_ID = "ad_unit_id"
    private const val PARAM_KEY_CURRENCY = "currency"
    private const val PARAM_KEY_VALUE = "value"
    private const val PARAM_KEY_ADFORMAT = "adformat"
    private const val ADJUST_EVENT_TYPE = "event_type"
    private const val AD_MEDIATION = "mediation"

    var callback: Callback? = null

    private fun _trackEvent(event: String, params: Bundle?) {
        // With no configured token set, nothing is tracked, even when the params carry their own
        // token.
        val adjustTokens = OxAdSdkManager.getInstance().adEventCallback.adjustTokens ?: return

        @Suppress("UNCHECKED_CAST")
        val adjustTokenMap = adjustTokens.tokenMap as Map<String, String?>

        val pAdjustToken = if (params != null) params.getString("token") else null
        if (adjustTokenMap.isEmpty() && (pAdjustToken == null || pAdjustToken.isEmpty())) {
            return
        }
        // A token passed in the params takes precedence over the configured one.
        val adjustToken = if (pAdjustToken == null || pAdjustToken.isEmpty()) {
            // The lookup is by event name; an event absent from the map yields null, and the
            // method returns below.
            adjustTokenMap[event]
        } else {
            pAdjustToken
        }
        Log.d("OxAdSdk", " Adjust token ： $adjustToken")

        if (adjustToken == null || adjustToken.isEmpty()) {
            return
        }

        if (TextUtils.isEmpty(adjustToken)) {
            Log.w(
                "OxAdSdk",
                "The token of event $event isn't provided.So it will not be tracked to Adjust"
            )
            return
        }

        val adjustEvent = AdjustEvent(adjustToken)

        if (params != null) {
            // Every other key, including token, event_type, mediation and revenue, is sent as a
            // string callback parameter.
            for (key in params.keySet()) {
                if (key == PARAM_KEY_VALUE || key == PARAM_KEY_CURRENCY) {
                    continue
                }
                val value = "" + params.get(key)
                if (!TextUtils.isEmpty(value)) {
                    adjustEvent.addCallbackParameter(key, value)
                }
            }
            // Revenue is set only when both keys are present; Bundle.getDouble returns 0.0 if the
            // revenue entry is not a double.
            if (params.containsKey(PARAM_KEY_REVENUE) && params.containsKey(PARAM_KEY_CURRENCY)) {
                adjustEvent.setRevenue(
                    params.getDouble(PARAM_KEY_REVENUE),
                    params.getString(PARAM_KEY_CURRENCY)
                )
            }
        }
        Log.d("OxAdSdk", " Adjust trackEvent Success")
        Adjust.trackEvent(adjustEvent)
    }

    private fun _trackAdRevenue(mediation: String, params: Bundle?) {
        // The source is applovin_max_sdk only for the exact string Max; any other mediation value,
        // including a lowercase max, is reported as admob_sdk.
        val adjustAdRevenue: AdjustAdRevenue =
            if (mediation == "Max") AdjustAdRevenue(
                "applovin_max_sdk"
            ) else AdjustAdRevenue("admob_sdk")
        if (params != null) {
            if (params.containsKey(PARAM_KEY_REVENUE) && params.containsKey(PARAM_KEY_CURRENCY)) {
                adjustAdRevenue.setRevenue(
                    params.getDouble(PARAM_KEY_REVENUE),
                    params.getString(PARAM_KEY_CURRENCY)
                )
            }
            if (params.containsKey(PARAM_KEY_AD_UNIT_IDENTIFIER)) {
                adjustAdRevenue.setAdRevenueUnit(params.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
            }
            if (params.containsKey(PARAM_KEY_NETWORK)) {
                adjustAdRevenue.setAdRevenueNetwork(params.getString(PARAM_KEY_NETWORK))
            }
            if (params.containsKey(PARAM_KEY_PLACEMENT)) {
                adjustAdRevenue.setAdRevenuePlacement(params.getString(PARAM_KEY_PLACEMENT))
            }

            // Max revenue also copies adformat and the ad unit identifier into partner parameters,
            // under ad_format and ad_unit_id.
            if (params.containsKey(PARAM_KEY_ADFORMAT) && mediation == "Max") {
                adjustAdRevenue.addPartnerParameter(PARAM_KEY_AD_FORMAT, params.getString(PARAM_KEY_ADFORMAT))
            }
            if (params.containsKey(PARAM_KEY_AD_UNIT_IDENTIFIER) && mediation == "Max") {
                adjustAdRevenue.addPartnerParameter(PARAM_KEY_AD_UNIT_ID, params.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
            }
            // Keys already mapped to dedicated fields are skipped; adformat, token and the routing
            // keys still go out as callback parameters.
            for (key in params.keySet()) {
                if (PARAM_KEY_REVENUE == key || PARAM_KEY_CURRENCY == key || PARAM_KEY_AD_UNIT_IDENTIFIER == key || PARAM_KEY_NETWORK == key || PARAM_KEY_PLACEMENT == key) {
                    continue
                }
                val value = "" + params.get(key)
                if (!TextUtils.isEmpty(value)) {
                    adjustAdRevenue.addCallbackParameter(key, value)
                }
            }
        }

        Adjust.trackAdRevenue(adjustAdRevenue)
    }


    /**
     * Returns the cached network, or an empty string when none is stored yet; on a miss it asks
     * Adjust asynchronously and caches a non-empty answer, so only a later call can return it.
     */
    fun getNetworkByAttribution(): String {
        try {
            val context = OxAdSdkManager.getInstance().getContext()
            val preferenceManager = OxAdjustPreferenceManager.getInstance(context)
            val network = preferenceManager.network
            if (!TextUtils.isEmpty(network)) {
                return network!!
            }
            // The callback runs after this method has returned, which is why it writes to the
            // preference store rather than to a return value.
            Adjust.getAttribution { attribution ->
                val network = attribution.network
                if (network != null && !TextUtils.isEmpty(network)) {
                    OxAdjustPreferenceManager.getInstance(context).setNetwork(network)
                }
            }
        } catch (e: Exception) {
            // Any exception in the lookup is printed, and the method falls back to an empty
            // string.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Uses the same cache-then-fetch pattern as the network getter, for the attribution campaign.
     */
    fun getCampaignByAttribution(): String {
        try {
            val context = OxAdSdkManager.getInstance().getContext()
            val preferenceManager = OxAdjustPreferenceManager.getInstance(context)
            val campaign = preferenceManager.campaign
            if (!TextUtils.isEmpty(campaign)) {
                return campaign!!
            }
            Adjust.getAttribution { attribution ->
                val campaign = attribution.campaign
                if (campaign != null && !TextUtils.isEmpty(campaign)) {
                    OxAdjustPreferenceManager.getInstance(context).setCampaign(campaign)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    /**
     * Uses the same pattern, but the id comes from Adjust.getAdid rather than from the attribution
     * object.
     */
    fun getAdidByAttribution(): String {
        try {
            val context = OxAdSdkManager.getInstance().getContext()
            val preferenceManager = OxAdjustPreferenceManager.getInstance(context)
            val adid = preferenceManager.adid
            if (!TextUtils.isEmpty(adid)) {
                return adid!!
            }
            Adjust.getAdid { newAdid ->
                if (newAdid != null && !TextUtils.isEmpty(newAdid)) {
                    OxAdjustPreferenceManager.getInstance(context).setAdid(newAdid)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    fun trackEvent(event: String, params: Bundle?) {
        var mediation = "Max"
        // Without params the type is 0 and mediation stays Max; a missing event_type key also
        // reads as 0.
        val eventType: Int = if (params != null) {
            mediation = params.getString(AD_MEDIATION, "Max")
            params.getInt(ADJUST_EVENT_TYPE)
        } else {
            0
        }

        // 1 tracks an Adjust event, 2 an ad-revenue record, and 3 both in that order; any other
        // value tracks nothing.
        when (eventType) {
            1 ->
                _trackEvent(event, params)

            2 ->
                _trackAdRevenue(mediation, params)

            3 -> {
                _trackEvent(event, params)
                _trackAdRevenue(mediation, params)
            }
        }
    }

    /**
     * Sends ad revenue directly, skipping the event_type routing of trackEvent.
     */
    fun trackAdRevenue(mediation: String, params: Bundle?) {
        _trackAdRevenue(mediation, params)
    }
}
