package com.adsdk.oxdiscoveryplugin

import android.content.Context
import android.content.SharedPreferences
import com.adsdk.android.ads.OxAdSdkManager

/**
 * The stored values of the revenue discovery: the day's impression value in micros, its LTV flags,
 * the time of the last impression, the lifetime value and the total-revenue accumulators. Before the SDK has a
 * context, reads give the defaults and writes are dropped.
 */
object PrefManager {
    private const val PREFS = "PrilaRen_ad_value"

    private fun prefs(): SharedPreferences? =
        OxAdSdkManager.getInstance().context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var iaaValue: Long
        get() = prefs()?.getLong("iaa_value", 0L) ?: 0L
        set(value) {
            prefs()?.edit()?.putLong("iaa_value", value)?.apply()
        }

    var iaaLtvValue: String?
        get() = prefs()?.getString("iaa_ltv_value", null)
        set(value) {
            prefs()?.edit()?.putString("iaa_ltv_value", value)?.apply()
        }

    var iaaLastTime: Long
        get() = prefs()?.getLong("iaa_last_time", -1L) ?: -1L
        set(value) {
            prefs()?.edit()?.putLong("iaa_last_time", value)?.apply()
        }

    /** The lifetime ad value in micros of USD. */
    var ltAdValueMicros: Long
        get() = prefs()?.getLong("lt_ad_value_micros", 0L) ?: 0L
        set(value) {
            prefs()?.edit()?.putLong("lt_ad_value_micros", value)?.apply()
        }

    var troasCache001: Float
        get() = getFloat("troas_cache_001")
        set(value) = setFloat("troas_cache_001", value)

    var troasCacheFB: Float
        get() = getFloat("troas_cache_fb")
        set(value) = setFloat("troas_cache_fb", value)

    var troasCacheM: Float
        get() = getFloat("troas_cache_m")
        set(value) = setFloat("troas_cache_m", value)

    var troasCacheN: Float
        get() = getFloat("troas_cache_n")
        set(value) = setFloat("troas_cache_n", value)

    fun getFloat(key: String): Float = prefs()?.getFloat(key, 0f) ?: 0f

    fun setFloat(key: String, value: Float) {
        prefs()?.edit()?.putFloat(key, value)?.apply()
    }
}
