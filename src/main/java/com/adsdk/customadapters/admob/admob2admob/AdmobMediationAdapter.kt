/*
 * Implements the Google Mobile Ads mediation Adapter. Initialization is reported as done at once,
 * and each ad request goes to a new format-specific loader from com.adsdk.core. Each load method
 * builds a loader from the request's configuration and callback, starts it, and keeps it in the
 * field for that format, so the adapter holds the latest loader of each kind. Both version methods
 * start from MobileAds.getVersion(); the adapter version reshapes that number into the three-part
 * form the mediation API expects.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.content.Context
import android.util.Log
import com.adsdk.core.BannerAdLoader
import com.adsdk.core.InterstitialAdLoader
import com.adsdk.core.NativeAdLoader
import com.adsdk.core.RewardedAdLoader
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * Mediation adapter that hands each ad format to its own loader.
 */
class AdmobMediationAdapter : Adapter() {

    /**
     * Holds the latest loader for each format; a new request of the same format replaces the
     * reference, so only the most recent one stays held by the adapter.
     */
    private var bannerAdLoader: BannerAdLoader? = null
    private var interstitialAdLoader: InterstitialAdLoader? = null
    private var nativeAdLoader: NativeAdLoader? = null
    private var rewardedAdLoader: RewardedAdLoader? = null

    /**
     * Converts the SDK's version into the mediation version type.
     */
    private fun toAdapterVersion(sdkVersion: com.google.android.gms.ads.VersionInfo): com.google.android.gms.ads.mediation.VersionInfo {
        // Copies major, minor and micro across unchanged; the two VersionInfo classes share field
        // names but live in different packages.
        return com.google.android.gms.ads.mediation.VersionInfo(
            sdkVersion.majorVersion,
            sdkVersion.minorVersion,
            sdkVersion.microVersion
        )
    }

    override fun initialize(
        context: Context,
        initCompleteCallback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>
    ) {
        Log.d(TAG, "initialize")
        // Success is reported without reading the configurations or starting MobileAds here.
        initCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        val loader = BannerAdLoader(adConfiguration, callback)
        // load() runs before the field is set, so if it throws, the previous loader of this format
        // stays stored.
        loader.load()
        bannerAdLoader = loader
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val loader = InterstitialAdLoader(adConfiguration, callback)
        loader.load()
        interstitialAdLoader = loader
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        val loader = NativeAdLoader(adConfiguration, callback)
        loader.load()
        nativeAdLoader = loader
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val loader = RewardedAdLoader(adConfiguration, callback)
        loader.load()
        rewardedAdLoader = loader
    }

    override public fun getSDKVersionInfo(): VersionInfo {
        val sdkVersion = MobileAds.getVersion()
        return toAdapterVersion(sdkVersion)
    }

    override public fun getVersionInfo(): VersionInfo {
        // Appends a fourth part to the string form of the SDK version; every part used below must
        // parse as an integer, or toInt throws NumberFormatException.
        val versionString = ("${getSDKVersionInfo()}.0")
        val split = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Fewer than four parts falls through to the warning and a 0.0.0 result.
        if (split.size >= 4) {
            val major = split[0].toInt()
            val minor = split[1].toInt()
            // The third and fourth parts (and an optional fifth) are folded into the micro version.
            val build = split[2].toInt() * 100 + split[3].toInt()
            val micro = if (split.size >= 5) {
                build * 100 + split[4].toInt()
            } else {
                build
            }

            val adapterVersion = com.google.android.gms.ads.VersionInfo(major, minor, micro)
            return toAdapterVersion(adapterVersion)
        }

        val logMessage = String.format(
            "Unexpected adapter version format: %s. Returning 0.0.0 for adapter version.",
            versionString
        )
        Log.w(TAG, logMessage)
        return toAdapterVersion(com.google.android.gms.ads.VersionInfo(0, 0, 0))
    }

    companion object {
        /**
         * Log tag for both the initialize trace and the version-format warning.
         */
        const val TAG = "AdmobMediationAdapter"
    }
}
