/*
 * Extension helpers for the MobileFuse AdMob mediation adapter: they read server parameters, start
 * the SDK before a load, map AdMob banner sizes and build error and version objects. A parameter
 * is looked up first as a direct Bundle key, then inside a JSON string stored under "parameter".
 * Any exception along the way is logged through StabilityHelper and turned into null.
 * initializeSdkForAdLoad needs both appKey and placementId before it calls
 * MobileFuseHelper.initSdk, and it reports failures through the load callback.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.StabilityHelper
import org.json.JSONObject

/**
 * Wraps an AdMob error, using this adapter's package name as the error domain.
 */
fun AdMobError(code: Int, message: String): AdError {
    return AdError(code, message, "com.google.ads.mediation.mobilefuse")
}

fun MediationAdConfiguration.getBooleanParamOrNull(paramName: String): Boolean? {
    // String.toBoolean gives true only for "true" in any letter case, so "1" or "yes" reads as
    // false; a missing parameter stays null.
    return getParamOrNull(paramName)?.toBoolean()
}

fun MediationAdConfiguration.getParamOrNull(paramName: String): String? {
    return try {
        serverParameters.getParamOrNull(paramName)
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
        null
    }
}

fun MediationConfiguration.getParamOrNull(paramName: String): String? {
    return try {
        serverParameters.getParamOrNull(paramName)
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
        null
    }
}

/**
 * Example: with no "placementId" key but "parameter" holding {"placementId":"abc"}, the result is
 * "abc"; invalid JSON throws, which is logged and gives null.
 */
private fun Bundle?.getParamOrNull(paramName: String): String? {
    return try {
        when {
            this == null -> null
            containsKey(paramName) -> getString(paramName)
            else -> {
                // Fall back to the JSON object stored under "parameter".
                val parameter = getString("parameter") ?: return null
                val jsonObject = JSONObject(parameter)
                if (jsonObject.has(paramName)) {
                    jsonObject.getString(paramName)
                } else {
                    null
                }
            }
        }
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
        null
    }
}

val MediationConfiguration.appKeyOrNull: String?
    get() = getParamOrNull("appKey")

val MediationAdConfiguration.appKeyOrNull: String?
    get() = getParamOrNull("appKey")

val MediationAdConfiguration.placementIdOrNull: String?
    get() = getParamOrNull("placementId")

val MediationAdConfiguration.initiallyMutedOrNull: Boolean?
    get() = getBooleanParamOrNull("initiallyMuted")

fun MobileFuseAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (String) -> Unit
) {
    val context = adConfiguration.context
    val appKey = adConfiguration.appKeyOrNull
    val placementId = adConfiguration.placementIdOrNull

    // A missing placementId is also reported as ERROR_CODE_APP_ID_MISSING.
    if (appKey.isNullOrBlank() || placementId.isNullOrBlank()) {
        adLoadCallback.onFailure(AdMobError(AdRequest.ERROR_CODE_APP_ID_MISSING, "Missing App ID"))
        return
    }

    // The success block receives the placementId already checked above; if init fails, the
    // callback gets an internal error instead.
    MobileFuseHelper.initSdk(context, appKey) { success ->
        if (success) {
            sdkInitSuccessBlock(placementId)
        } else {
            adLoadCallback.onFailure(AdMobError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "MobileFuse SDK initialization error"))
        }
    }
}

val AdSize.mobileFuseAdSize: MobileFuseBannerAd.AdSize
    get() {
        val adWidth = width
        val adHeight = height

        return when {
            adWidth == 320 && adHeight == 50 -> MobileFuseBannerAd.AdSize.BANNER_320x50
            adWidth == 300 && adHeight == 50 -> MobileFuseBannerAd.AdSize.BANNER_300x50
            adWidth == 300 && adHeight == 250 -> MobileFuseBannerAd.AdSize.BANNER_300x250
            adWidth == 728 && adHeight == 90 -> MobileFuseBannerAd.AdSize.BANNER_728x90
            // Sizes that match no preset are chosen by shape: 300x600 has ratio 0.5, below 3, so
            // it maps to 300x250; 320x100 has ratio 3.2 and width 320, not above 520, so it falls
            // to 320x50.
            adWidth / adHeight.toFloat() < 3f -> MobileFuseBannerAd.AdSize.BANNER_300x250
            adWidth > 520 -> MobileFuseBannerAd.AdSize.BANNER_728x90
            else -> MobileFuseBannerAd.AdSize.BANNER_320x50
        }
    }

fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() {
    onFailure(AdMobError(AdRequest.ERROR_CODE_NO_FILL, "Can't load MobileFuse Ad due no fill"))
}

fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() {
    onFailure(AdMobError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Can't load MobileFuse Ad internal error"))
}

val MobileFuseAdapter.mobileFuseSdkVersionInfo: VersionInfo
    get() {
        return try {
            val sdkVersion = MobileFuse.getSdkVersion()
            // Any suffix after "-" is dropped, so "1.2.3-beta" gives 1.2.3; fewer than three parts
            // or a non-numeric part gives 0.0.0.
            val parts = sdkVersion.split("-").first().split(".")
            if (parts.size >= 3) {
                val major = parts[0].toInt()
                val minor = parts[1].toInt()
                val micro = parts[2].toInt()

                VersionInfo(major, minor, micro)
            } else {
                VersionInfo(0, 0, 0)
            }
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
            VersionInfo(0, 0, 0)
        }
    }

val MobileFuseAdapter.adapterVersionInfo: VersionInfo
    get() {
        return try {
            val versionString = "1.7.5.0"
            val parts = versionString.split("-").first().split(".")
            if (parts.size >= 4) {
                val majorVersion = parts[0].toInt()
                val minorVersion = parts[1].toInt()
                // The third and fourth parts are folded into the micro version.
                val microVersion = parts[2].toInt() * 100 + parts[3].toInt()

                VersionInfo(majorVersion, minorVersion, microVersion)
            } else {
                VersionInfo(0, 0, 0)
            }
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
            VersionInfo(0, 0, 0)
        }
    }
