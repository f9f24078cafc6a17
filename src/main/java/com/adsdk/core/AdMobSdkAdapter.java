/*
 * Maps the SdkAdapter calls onto Google Mobile Ads through one shared instance. Initialization,
 * the inspector, mute and version go to MobileAds, the consent query goes to the consent SDK, and
 * the remaining calls only log or do nothing.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Platform 1: Google Mobile Ads. AdMob has no user id, extra-parameter, game-level or consent
 * setting of its own (consent goes through Google's consent SDK, which also answers whether the
 * consent dialog should show), so those calls stop here.
 */
public class AdMobSdkAdapter implements SdkAdapter {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final AdMobSdkAdapter instance = new AdMobSdkAdapter();

    public static AdMobSdkAdapter getInstance() {
        return instance;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        // The initialization status is not inspected. The listener is called once MobileAds calls
        // back, and a null listener is allowed.
        MobileAds.initialize(context, status -> {
            AdLog.logDebug("Google Mobile Ads initialized");
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    @Override
    public void setUserId(Context context, String userId) {
        AdLog.logDebug("AdMob takes no user id: " + userId);
    }

    @Override
    public void enableDebug(boolean enable) {
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    @Override
    public boolean shouldShowConsentDialog() {
        Context context = OxAdSdkManager.getInstance().getContext();
        // Returns false when there is no context. Otherwise it is true only when the status is
        // REQUIRED; every other status gives false.
        return context != null && UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public boolean isSdkInitialized() {
        return MobileAds.isInitialized();
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AdLog.logDebug("AdMob takes no extra parameter: " + key);
    }

    @Override
    public void setGameLevel(Context context, int level) {
    }

    @Override
    public PrilaRenConfigurationImpl getSdkConfiguration() {
        // Returns a new default configuration object on each call; nothing is read from AdMob.
        return new PrilaRenConfigurationImpl();
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        // The close callback logs the same line whether or not an error came back.
        MobileAds.openAdInspector(activity, error -> AdLog.logDebug("Ad inspector closed"));
    }

    @Override
    public void setMute(Context context, boolean muted) {
        // MobileAds takes no context here, so the mute applies to the whole app.
        MobileAds.setAppMuted(muted);
    }

    @Override
    public String getSdkVersion() {
        return MobileAds.getVersion().toString();
    }
}
