/*
 * Connects the shared SdkAdapter calls to AppLovin's SDK through one process-wide instance.
 * initialize keeps the application context; shouldShowConsentDialog and isSdkInitialized need it
 * and return false until then, and enableDebug updates the SDK's logging only once it is set. A
 * debug flag set before initialize is applied as verbose logging when initialize runs. initialize
 * also starts Amazon APS when it is handed an Activity.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * Platform 0: AppLovin's SDK with MAX mediation.
 */
public class MaxSdkAdapter implements SdkAdapter {
    private static final MaxSdkAdapter instance = new MaxSdkAdapter();
    /**
     * Application context kept by initialize; null until then.
     */
    private Context context;
    /**
     * Kept so that debug set before initialize still reaches the SDK at initialize.
     */
    private boolean debugEnabled;

    public static MaxSdkAdapter getInstance() {
        return instance;
    }

    /**
     * Turns AppLovin's verbose logging off, so a stuck ad's watchdog leaves no core SDK logging on.
     */
    public static void disableCoreSdkLogging(Context context) {
        if (context != null) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(false);
        }
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        this.context = context.getApplicationContext();
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getSettings().setVerboseLogging(debugEnabled);
        sdk.setMediationProvider("max");
        // Initialization completes asynchronously; the listener, which may be null, is told only
        // when AppLovin reports completion.
        sdk.initializeSdk(configuration -> {
            AdLog.logDebug("AppLovin SDK initialized, country " + configuration.getCountryCode());
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
        // Amazon bids take part in MAX auctions only, so APS starts with the MAX SDK.
        if (context instanceof Activity) {
            OxApsAdManager.getInstance().initApsSdk((Activity) context);
        }
    }

    @Override
    public void setUserId(Context context, String userId) {
        AppLovinSdk.getInstance(context).setUserIdentifier(userId);
    }

    @Override
    public void enableDebug(boolean enable) {
        debugEnabled = enable;
        if (context != null) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(enable);
        }
        // APS debug follows the same flag, even before initialize.
        OxApsAdManager.getInstance().enableApsDebug(enable);
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only for users AppLovin places in the GDPR region, and false before initialize.
        return context != null && AppLovinSdk.getInstance(context).getConfiguration().getConsentFlowUserGeography()
                == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
    }

    @Override
    public boolean isSdkInitialized() {
        return context != null && AppLovinSdk.getInstance(context).isInitialized();
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AppLovinSdk.getInstance(context).getSettings().setExtraParameter(key, value);
    }

    /**
     * A player at or past the remote deep-user level gets MAX's deep-user keyword.
     */
    @Override
    public void setGameLevel(Context context, int level) {
        // Each call overwrites the flag; with a remote deep-user level of 20, levels 20 and 35
        // turn the keyword on and level 19 turns it off.
        KeywordsAndUserPropertiesManager.getInstance().setDepthUser(level >= OxRemoteConfigHelper.getDepthUserLevel());
    }

    @Override
    public PrilaRenConfigurationImpl getSdkConfiguration() {
        return new PrilaRenConfigurationImpl();
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void setMute(Context context, boolean muted) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(muted);
    }

    @Override
    public String getSdkVersion() {
        return AppLovinSdk.VERSION;
    }
}
