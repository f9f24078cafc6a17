/*
 * Wraps Amazon Publisher Services bidding for banner, MREC, interstitial and rewarded ads, reading
 * the app key and each format's slot id from remote config on every call. initApsSdk registers APS
 * only when the app key is non-empty. The shouldLoad methods answer true only when APS is
 * registered and that format's slot is non-empty. The load methods do not check this themselves,
 * so callers ask first. Each load sends one size with its slot and passes the outcome to the given
 * ApsAdCallback.
 */
package com.prilaren.amazon.adapter

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.config.OxRemoteConfigHelper
import com.adsdk.android.ads.util.ApsAdCallback
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize

/**
 * Amazon Publisher Services bids for the MAX units. The app key and each format's slot come from
 * remote config; a format bids only once APS is registered and its slot is set.
 */
object OxApsManager {
    private const val CONFIG_APP_KEY = "adsdk_aps_app_key"
    private const val CONFIG_BANNER_SLOT = "adsdk_aps_banner_slot"
    private const val CONFIG_MREC_SLOT = "adsdk_aps_mrec_slot"
    private const val CONFIG_INTERSTITIAL_SLOT = "adsdk_aps_interstitial_slot"
    private const val CONFIG_REWARDED_SLOT = "adsdk_aps_rewarded_slot"

    /**
     * One flag turns APS logging and APS test mode on or off together.
     */
    fun enableApsDebug(enabled: Boolean) {
        AdRegistration.enableLogging(enabled)
        AdRegistration.enableTesting(enabled)
    }

    fun initApsSdk(activity: Activity) {
        val appKey = OxRemoteConfigHelper.getString(CONFIG_APP_KEY, "")
        if (appKey.isNotEmpty()) {
            // Calling getInstance with the key and activity is what registers APS here; with an
            // empty key this method registers nothing.
            AdRegistration.getInstance(appKey, activity)
        }
    }

    private fun slot(key: String): String = OxRemoteConfigHelper.getString(key, "")

    /**
     * Both parts are read at call time, so a slot that appears in remote config later is picked up
     * on the next check.
     */
    private fun shouldLoad(key: String): Boolean = AdRegistration.isInitialized() && slot(key).isNotEmpty()

    private fun load(size: DTBAdSize, callback: ApsAdCallback) {
        val request = DTBAdRequest()
        request.setSizes(size)
        request.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) = callback.onFailure(error)

            override fun onSuccess(response: DTBAdResponse) = callback.onSuccess(response)
        })
    }

    /**
     * Sizes per format: banner 320x50, MREC 300x250, interstitial 0x0 with only the slot, rewarded
     * 320x480.
     */
    fun loadApsBannerAd(context: Context?, callback: ApsAdCallback) = load(DTBAdSize(320, 50, slot(CONFIG_BANNER_SLOT)), callback)

    fun loadApsMrecAd(context: Context?, callback: ApsAdCallback) = load(DTBAdSize(300, 250, slot(CONFIG_MREC_SLOT)), callback)

    fun loadApsInterstitialAd(context: Context?, callback: ApsAdCallback) =
        load(DTBAdSize(0, 0, slot(CONFIG_INTERSTITIAL_SLOT)), callback)

    fun loadApsRewardAd(context: Context?, callback: ApsAdCallback) = load(DTBAdSize(320, 480, slot(CONFIG_REWARDED_SLOT)), callback)

    fun shouldLoadApsBanner(context: Context?): Boolean = shouldLoad(CONFIG_BANNER_SLOT)

    fun shouldLoadApsMrec(context: Context?): Boolean = shouldLoad(CONFIG_MREC_SLOT)

    fun shouldLoadApsInterstitial(context: Context?): Boolean = shouldLoad(CONFIG_INTERSTITIAL_SLOT)

    fun shouldLoadApsRewarded(context: Context?): Boolean = shouldLoad(CONFIG_REWARDED_SLOT)
}
