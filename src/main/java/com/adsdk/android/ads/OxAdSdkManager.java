/*
 * Singleton that selects one of two mediation adapters (0 for MaxSdkAdapter, 1 for
 * AdMobSdkAdapter), saves that choice through MediationPlatformStore and forwards the SdkAdapter
 * calls to it. Until initialize or switchMediationPlatform sets mAdManager, forwarded calls do
 * nothing and queries return false or null. Consent, game level, mute and debug settings still
 * reach their own stores at that point. Debug, mute and logging flags and the event callback are
 * kept here as process-wide state for other code to read.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.adsdk.core.AdEventTracker;
import com.adsdk.core.AdInitializer;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdMobSdkAdapter;
import com.adsdk.core.AppNameResolver;
import com.adsdk.core.ConsentStore;
import com.adsdk.core.LtvTracker;
import com.adsdk.core.MaxSdkAdapter;
import com.adsdk.core.LocalSettings;
import com.adsdk.core.MediationPlatformStore;
import com.adsdk.core.OxAdConfigReader;
import com.adsdk.core.SdkAdapter;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.amazon.device.ads.AdRegistration;
import com.mobilefuse.sdk.MobileFuseSettings;

public class OxAdSdkManager implements SdkAdapter {
    private static final String TAG = "AdSdkManager";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OxAdSdkManager instance;
    private SdkAdapter mAdManager;
    private boolean mDebugEnabled = false;
    private boolean isLogTaEvent = false;
    private boolean isLogFirebaseAdImpressionEvent = true;
    private boolean isAdMute = false;
    private int mDefaultMediationPlatform = 0;
    /**
     * Application context only, set by initialize or switchMediationPlatform, so the singleton
     * never holds an Activity.
     */
    private Context mContext;
    private AdEventCallback mAdEventCallback;

    private OxAdSdkManager() {
    }

    public static OxAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxAdSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context,
                           OnSdkInitializationListener listener) {
        // Uses the platform last saved in MediationPlatformStore, so after a switch the next start
        // picks the stored adapter.
        initialize(context, getMediationPlatform(context), listener);
    }

    public int switchMediationPlatformByRemoteConfig(Context context, OnSdkInitializationListener listener) {
        int platform = 0;
        // Only a remote value of exactly 1 selects platform 1; 0, a missing key or any other
        // number such as 2 falls back to platform 0.
        if (OxAdConfigReader.getInstance().getInt("ad_md_style", 0) == 1) {
            platform = 1;
        }
        switchMediationPlatform(context, platform, listener);
        return platform;
    }

    public void switchMediationPlatform(Context context, int platform,
                                        OnSdkInitializationListener listener) {
        mContext = context.getApplicationContext();
        // Captured before mAdManager is replaced, so it tells whether the previously selected
        // adapter had finished initializing; the later isSdkInitialized call asks the newly
        // selected adapter instead.
        boolean sdkInitialized = isSdkInitialized();
        if (platform == 0) {
            mAdManager = MaxSdkAdapter.getInstance();
        } else if (platform == 1) {
            mAdManager = AdMobSdkAdapter.getInstance();
        } else {
            // Throws before anything is saved, so an unknown platform leaves the stored choice
            // unchanged.
            throw new IllegalArgumentException("Unknown Platform");
        }
        // Same platform with the new adapter already initialized: nothing happens and the listener
        // is not called. Changed platform while the old adapter was initialized: the value is
        // saved and the listener hears completion at once, without initializing the new adapter.
        // Otherwise only the adapter's own initialize runs, not the WebView and other setup of the
        // three-argument initialize.
        int storedPlatform = getMediationPlatform(context);
        if ((platform != storedPlatform) || !isSdkInitialized()) {
            if (platform != storedPlatform) {
                MediationPlatformStore.savePlatform(context, platform);
                if (sdkInitialized) {
                    if (listener != null) {
                        listener.onInitializationComplete();
                    }
                    return;
                }
            }
            mAdManager.initialize(context, listener);
        }
    }

    public void initialize(Context context, int platform,
                           OnSdkInitializationListener listener) {
        mContext = context.getApplicationContext();
        if (platform == 0) {
            mAdManager = MaxSdkAdapter.getInstance();
        } else if (platform == 1) {
            mAdManager = AdMobSdkAdapter.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }
        // Saved before the initialized check, so the stored platform follows this call even when
        // setup is skipped.
        MediationPlatformStore.savePlatform(context, platform);
        // A repeated call after the adapter is up reports completion right away and skips all the
        // setup below.
        if (isSdkInitialized()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }
        // Runs before the adapter starts because WebView.setDataDirectorySuffix must be called
        // before any WebView is used in the process, or it throws IllegalStateException.
        handleWebView(mContext);
        mAdManager.initialize(context, listener);
        AdInitializer.init(context);
        LocalSettings.getInstance().init(context);
        KeywordsAndUserPropertiesManager.getInstance().initialize(context);
    }

    private void handleWebView(Context context) {
        // From Android P on, processes of one app cannot share a WebView data directory. So each
        // process whose name differs from the package name, which is normally the main process
        // name, gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppNameResolver.getProcessName();
            String currentPackageName = context.getPackageName();
            if (!currentPackageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void setUserId(Context context, String userId) {
        if (mAdManager != null) {
            mAdManager.setUserId(context, userId);
        }
    }

    @Override
    public void enableDebug(boolean enable) {
        mDebugEnabled = enable;
        AdLog.setDebugEnabled(enable);
        if (mAdManager != null) {
            mAdManager.enableDebug(enable);
        }
        // These run whether or not an adapter is set, so debug mode reaches Amazon ad registration
        // logging and testing and MobileFuse test mode even before initialize.
        enableApsDebug(enable);
        MobileFuseSettings.setTestMode(enable);
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        if (mAdManager != null) {
            mAdManager.setHasUserConsent(hasUserConsent, context);
        }
        // Saved even when no adapter is set, so consent given before initialize is still stored.
        ConsentStore.saveUserConsent(context, hasUserConsent);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return mAdManager != null && mAdManager.shouldShowConsentDialog();
    }

    @Override
    public boolean isSdkInitialized() {
        return mAdManager != null && mAdManager.isSdkInitialized();
    }

    @Override
    public void setExtraParameter(Context context, String key,
                                  String value) {
        if (mAdManager != null) {
            mAdManager.setExtraParameter(context, key, value);
        }
    }

    @Override
    public void setGameLevel(Context context, int level) {
        if (mAdManager != null) {
            mAdManager.setGameLevel(context, level);
        }
        // Stored locally even without an adapter.
        LocalSettings.getInstance().setGameLevel(level);
    }

    @Override
    public PrilaRenConfigurationImpl getSdkConfiguration() {
        if (mAdManager == null) {
            // A fresh default configuration rather than null, so callers can read it before
            // initialize.
            return new PrilaRenConfigurationImpl();
        }
        return mAdManager.getSdkConfiguration();
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        if (mAdManager != null) {
            mAdManager.showMediationDebugger(activity);
        }
    }

    @Override
    public String getSdkVersion() {
        return mAdManager == null ? null : mAdManager.getSdkVersion();
    }

    @Override
    public void setMute(Context context, boolean muted) {
        // Recorded even without an adapter, so getMute reports the last requested value.
        isAdMute = muted;
        if (mAdManager != null) {
            mAdManager.setMute(context, muted);
        }
    }

    public boolean isLogTaEvent() {
        return isLogTaEvent;
    }

    public void setIsLogTaEvent(boolean isLogTaEvent) {
        this.isLogTaEvent = isLogTaEvent;
    }

    public boolean isLogFirebaseAdImpressionEvent() {
        return isLogFirebaseAdImpressionEvent;
    }

    public void setIsLogFirebaseAdImpressionEvent(
            boolean isLogFirebaseAdImpressionEvent) {
        this.isLogFirebaseAdImpressionEvent = isLogFirebaseAdImpressionEvent;
    }

    public boolean getMute() {
        return isAdMute;
    }

    private void enableApsDebug(boolean enable) {
        AdRegistration.enableLogging(enable);
        AdRegistration.enableTesting(enable);
    }

    public int getDefaultMediationPlatform() {
        return mDefaultMediationPlatform;
    }

    public void setDefaultMediationPlatform(int defaultMediationPlatform) {
        this.mDefaultMediationPlatform = defaultMediationPlatform;
    }

    public int getMediationPlatform(Context context) {
        // Reads the persisted value, not mDefaultMediationPlatform.
        return MediationPlatformStore.getPlatform(context);
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAdEventCallback(AdEventCallback callback) {
        mAdEventCallback = callback;
    }

    public AdEventCallback getAdEventCallback() {
        return mAdEventCallback;
    }

    public void onRemoteConfigFetchCompleted() {
        OxRemoteConfigHelper.saveGdprTool();
    }

    public void trackEvent(String event, Bundle params) {
        AdEventTracker.trackEvent(event, params);
    }

    /**
     * Delegates to AdEventTracker; this class keeps no event counts of its own.
     */
    public int getFrequencyOfEvent(int event) {
        return AdEventTracker.getFrequencyOfEvent(event);
    }

    public double getLtAdValue() {
        return LtvTracker.getLtAdValue();
    }

}
