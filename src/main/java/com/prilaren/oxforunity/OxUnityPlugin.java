/*
 * Exposes the ad SDK's features as static methods. Most of them call
 * OxUnityAdManager.getInstance(), pass their arguments through and return its result unchanged. A
 * few bypass that manager: GDPR status comes from OxConsentManager, remote-config completion goes
 * to OxAdSdkManager, and the getRc readers call the static OxRemoteConfigHelper. getPlatform is a
 * static call on OxUnityAdManager. Besides forwarding, the class converts one integer into a
 * GDPRTool enum and reorders the arguments of reportShowAdLimitedByClient. It holds no state of
 * its own.
 */
package com.prilaren.oxforunity;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;

public class OxUnityPlugin {

    // region OxUnityAdManager

    // region SDK

    public static String getSdkVersion() {
        return OxUnityAdManager.getInstance().getSdkVersion();
    }

    public static void initializeSdk() {
        OxUnityAdManager.getInstance().initializeSdk();
    }

    public static void initializeSdkWithMediation(int mediationPlatform) {
        // The manager method called here is initialSdk, not initializeSdk. The integer platform
        // code is passed through without any range check in this class.
        OxUnityAdManager.getInstance().initialSdk(mediationPlatform);
    }

    public static boolean isSdkInitialized() {
        return OxUnityAdManager.getInstance().isSdkInitialized();
    }

    public static boolean isLogTaEvent() {
        return OxUnityAdManager.getInstance().isLogTaEvent();
    }

    public static void setIsLogTaEvent(boolean is_log) {
        // This setter and isLogTaEvent both go through the same singleton returned by
        // getInstance().
        OxUnityAdManager.getInstance().setIsLogTaEvent(is_log);
    }

    public static boolean isLogFirebaseAdImpressionEvent() {
        return OxUnityAdManager.getInstance().isLogFirebaseAdImpressionEvent();
    }

    public static void setIsLogFirebaseAdImpressionEvent(boolean is_log) {
        OxUnityAdManager.getInstance().setIsLogFirebaseAdImpressionEvent(is_log);
    }

    public static void switchMediationPlatform(int mediationPlatform) {
        // The raw integer platform code is forwarded, so any mapping from the integer to a
        // platform happens inside the manager.
        OxUnityAdManager.getInstance().switchMediationPlatform(mediationPlatform);
    }

    // endregion

    // region consentManager

    public static void initConsentManager(int gdprToolInt, String privacyConsentFormUrl) {
        // Only an exact match with GDPRTool.GOOGLE_UMP's value selects UMP. Every other integer,
        // including negative or unknown codes, resolves to GDPRTool.MAX, so a bad code does not
        // fail here.
        GDPRTool gdprTool = (gdprToolInt == GDPRTool.GOOGLE_UMP.getValue()) ? GDPRTool.GOOGLE_UMP : GDPRTool.MAX;
        OxUnityAdManager.getInstance().initConsentManager(gdprTool, privacyConsentFormUrl);
    }

    public static boolean isSubjectToGDPR() {
        // Unlike the rest of this region, this reads the OxConsentManager singleton directly
        // rather than going through OxUnityAdManager.
        return OxConsentManager.getInstance().isSubjectToGDPR();
    }

    public static boolean showConsentDialog(boolean forceShow) {
        return OxUnityAdManager.getInstance().showConsentDialog(forceShow);
    }

    public static void onRemoteConfigFetchCompleted() {
        // Goes straight to the OxAdSdkManager singleton, bypassing OxUnityAdManager.
        OxAdSdkManager.getInstance().onRemoteConfigFetchCompleted();
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        OxUnityAdManager.getInstance().setHasUserConsent(hasUserConsent);
    }

    public static int getPlatform() {
        // A static method on OxUnityAdManager, so unlike its neighbours it does not go through
        // getInstance().
        return OxUnityAdManager.getPlatform();
    }

    public static void setDefaultMediationPlatform(int mediationPlatform) {
        OxUnityAdManager.getInstance().setDefaultMediationPlatform(mediationPlatform);
    }
    // endregion

    // region AdDebug

    public static void enableDebug(boolean enable) {
        OxUnityAdManager.getInstance().enableDebug(enable);
    }

    public static boolean isAdLogEnabled() {
        // The getter exposed as isAdLogEnabled reads the manager's isDebugEnabled, which pairs
        // with enableDebug above.
        return OxUnityAdManager.getInstance().isDebugEnabled();
    }

    public static void setPangleId(String pangleId) {
        OxUnityAdManager.getInstance().setPangleId(pangleId);
    }

    public static void setGameLevel(int level) {
        OxUnityAdManager.getInstance().setGameLevel(level);
    }

    public static void showMediationDebugger() {
        OxUnityAdManager.getInstance().showMediationDebugger();
    }
    // endregion

    // region Interstitial

    public static void loadInterstitial(final String adUnitId, String placement) {
        // Each interstitial call keys the manager by ad unit id. The placement string travels only
        // with load and show, not with the readiness, destroy or reload-flag calls.
        OxUnityAdManager.getInstance().loadInterstitial(adUnitId, placement);
    }

    public static boolean isInterstitialReady(final String adUnitId) {
        return OxUnityAdManager.getInstance().isInterstitialReady(adUnitId);
    }

    public static void showInterstitial(final String adUnitId, String placement) {
        OxUnityAdManager.getInstance().showInterstitial(adUnitId, placement);
    }

    public static void destroyInterstitial(final String adUnitId) {
        OxUnityAdManager.getInstance().destroyInterstitial(adUnitId);
    }

    public static void setInterstitialReloadAfterFailed(final String adUnitId, boolean isReload) {
        // A per-unit flag: the id selects which interstitial unit the reload-after-failure setting
        // applies to.
        OxUnityAdManager.getInstance().setInterstitialReloadAfterFailed(adUnitId, isReload);
    }

    // endregion

    // region OpenAd

    public static void loadOpenAd(String adUnitId, String placement) {
        // The open-ad calls mirror the interstitial ones one for one, each keyed by unit id.
        OxUnityAdManager.getInstance().loadOpenAd(adUnitId, placement);
    }

    public static boolean isOpenAdReady(String adUnitId) {
        return OxUnityAdManager.getInstance().isOpenAdReady(adUnitId);
    }

    public static void showOpenAd(String adUnitId, String placement) {
        OxUnityAdManager.getInstance().showOpenAd(adUnitId, placement);
    }

    public static void destroyOpenAd(String adUnitId) {
        OxUnityAdManager.getInstance().destroyOpenAd(adUnitId);
    }

    public static void setOpenAdReloadAfterFailed(final String adUnitId, boolean isReload) {
        OxUnityAdManager.getInstance().setOpenAdReloadAfterFailed(adUnitId, isReload);
    }


    // endregion

    // region Rewarded

    public static void loadRv(String adUnitId, String placement) {
        // Rewarded ads follow the same five-call pattern, under the shorter Rv name in the
        // manager.
        OxUnityAdManager.getInstance().loadRv(adUnitId, placement);
    }

    public static boolean isRvReady(String adUnitId) {
        return OxUnityAdManager.getInstance().isRvReady(adUnitId);
    }

    public static void showRv(String adUnitId, String placement) {
        OxUnityAdManager.getInstance().showRv(adUnitId, placement);
    }

    public static void destroyRv(String adUnitId) {
        OxUnityAdManager.getInstance().destroyRv(adUnitId);
    }

    public static void setRVReloadAfterFailed(String adUnitId, boolean isReload) {
        OxUnityAdManager.getInstance().setRVReloadAfterFailed(adUnitId, isReload);
    }

    // endregion

    // region Banner

    public static void loadBanner(String adUnitId, int position, String placement) {
        // The integer position code is forwarded unconverted; the manager receives it as given.
        OxUnityAdManager.getInstance().loadBanner(adUnitId, position, placement);
    }

    public static boolean isBannerReady(String adUnitId) {
        return OxUnityAdManager.getInstance().isBannerReady(adUnitId);
    }

    public static void showBanner(String adUnitId, String placement) {
        OxUnityAdManager.getInstance().showBanner(adUnitId, placement);
    }

    /**
     * Banners also have hide, which is separate from destroy and, like it, needs only the unit id.
     */
    public static void hideBanner(String adUnitId) {
        OxUnityAdManager.getInstance().hideBanner(adUnitId);
    }

    public static void destroyBanner(String adUnitId) {
        OxUnityAdManager.getInstance().destroyBanner(adUnitId);
    }

    /**
     * Applies to one banner unit only, identified by its id.
     */
    public static void enableBannerAutoRefresh(String adUnitId, boolean enable) {
        OxUnityAdManager.getInstance().enableBannerAutoRefresh(adUnitId, enable);
    }


    // endregion

    // region MRec

    public static void loadMRec(String adUnitId, int position, String placement) {
        // The MRec calls match the banner ones one for one, including the unconverted integer
        // position at load.
        OxUnityAdManager.getInstance().loadMRec(adUnitId, position, placement);
    }

    public static boolean isMRecReady(String adUnitId) {
        return OxUnityAdManager.getInstance().isMRecReady(adUnitId);
    }

    public static void showMRec(String adUnitId, String placement) {
        OxUnityAdManager.getInstance().showMRec(adUnitId, placement);
    }

    public static void hideMRec(String adUnitId) {
        OxUnityAdManager.getInstance().hideMRec(adUnitId);
    }

    public static void destroyMRec(String adUnitId) {
        OxUnityAdManager.getInstance().destroyMRec(adUnitId);
    }

    public static void enableMRecAutoRefresh(String adUnitId, boolean enable) {
        OxUnityAdManager.getInstance().enableMRecAutoRefresh(adUnitId, enable);
    }

    // endregion

    // region 自定义事件

    public static void reportShowAdLimitedByClient(String reason, String placement, String adUnitId) {
        // This method takes reason, placement, adUnitId, but the manager receives adUnitId,
        // placement, reason, so callers must follow this method's order.
        OxUnityAdManager.getInstance().reportShowAdLimitedByClient(adUnitId, placement, reason);
    }

    public static void setAdjustTokens(OxAdjustTokens tokens) {
        OxUnityAdManager.getInstance().setAdjustTokens(tokens);
    }
    // endregion

    // region 其他

    public static void setMute(boolean mute) {
        OxUnityAdManager.getInstance().setMute(mute);
    }

    public static int getFrequencyOfEvent(int eventType) {
        // eventType is an integer code, and the returned count comes straight from the manager.
        return OxUnityAdManager.getInstance().getFrequencyOfEvent(eventType);
    }

    public static double getLtAdValue() {
        return OxUnityAdManager.getInstance().getLtAdValue();
    }

    public static void setDayCountSinceInstall(int dayCountSinceInstall) {
        OxUnityAdManager.getInstance().setDayCountSinceInstall(dayCountSinceInstall);
    }

    // endregion


    public static void setBannerExtraParametersForMax(String adUnitId, String key,  String value) {
        // Each ExtraParametersForMax setter forwards a unit id plus one key/value string pair.
        // There is one setter per format: banner, MRec, interstitial, open ad and rewarded.
        OxUnityAdManager.getInstance().setBannerExtraParametersForMax(adUnitId, key, value);
    }

    public static void setMRecExtraParametersForMax(String adUnitId, String key,  String value) {
        OxUnityAdManager.getInstance().setMRecExtraParametersForMax(adUnitId, key, value);
    }

    public static void setInterstitialExtraParametersForMax(String adUnitId, String key,  String value) {
        OxUnityAdManager.getInstance().setInterstitialExtraParametersForMax(adUnitId, key, value);
    }


    public static void setOpenAdExtraParametersForMax(String adUnitId, String key,  String value) {
        OxUnityAdManager.getInstance().setOpenAdExtraParametersForMax(adUnitId, key, value);
    }

    public static void setRewardedExtraParametersForMax(String adUnitId, String key,  String value) {
        OxUnityAdManager.getInstance().setRewardedExtraParametersForMax(adUnitId, key, value);
    }

    // endregion

    public static void setUserId(String userId) {
        OxUnityAdManager.getInstance().setUserId(userId);
    }

    public static void setExtraParameter(String key,  String value) {
        // Unlike the per-unit extra-parameter setters above, this takes only a key and a value,
        // with no ad unit id.
        OxUnityAdManager.getInstance().setExtraParameter(key, value);
    }

    public static void trackEvent(String eventName, Bundle eventData) {
        // The Bundle is built by the caller and handed to the manager along with the event name.
        OxUnityAdManager.getInstance().trackEvent(eventName, eventData);
    }

    public static String getRcString(String key, String defaultVal) {
        // The caller's default is forwarded with the key, and the helper returns it when the
        // helper's own lookup calls for a fallback.
        return OxRemoteConfigHelper.getString(key, defaultVal);
    }

    public static double getRcDouble(String key, double defaultVal) {
        // The double, int and boolean readers follow the same pattern, each with a typed default.
        return OxRemoteConfigHelper.getDouble(key, defaultVal);
    }

    public static int getRcInt(String key, int defaultVal) {
        return OxRemoteConfigHelper.getInt(key, defaultVal);
    }

    public static boolean getRcBool(String key, boolean defaultVal) {
        return OxRemoteConfigHelper.getBool(key, defaultVal);
    }

}
