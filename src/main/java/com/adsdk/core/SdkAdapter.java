/*
 * Contract a mediation SDK wrapper fulfils: initialize starts the SDK and reports through
 * OnSdkInitializationListener, and isSdkInitialized answers whether that has happened. The
 * remaining methods pass user, privacy, debug, audio and game settings to the SDK, or read its
 * configuration, version and consent state.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;

/**
 * One mediation SDK behind OxAdSdkManager: MAX (platform 0) or AdMob (platform 1).
 */
public interface SdkAdapter {

    /**
     * Told once the SDK has finished starting.
     */
    interface OnSdkInitializationListener {
        void onInitializationComplete();
    }

    void initialize(Context context, OnSdkInitializationListener listener);

    void setUserId(Context context, String userId);

    void enableDebug(boolean enable);

    void setHasUserConsent(boolean hasUserConsent, Context context);

    boolean shouldShowConsentDialog();

    boolean isSdkInitialized();

    void setExtraParameter(Context context, String key, String value);

    void setGameLevel(Context context, int level);

    PrilaRenConfigurationImpl getSdkConfiguration();

    void showMediationDebugger(Activity activity);

    void setMute(Context context, boolean muted);

    String getSdkVersion();
}
