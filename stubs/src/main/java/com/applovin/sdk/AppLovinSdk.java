// Stand-in for AppLovin's SDK entry point (MAX mediation). The ad service itself is not rebuilt:
// initialisation answers on the main looper, and settings are kept and logged under "AppLovinSdk".
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String VERSION = "12.6.1";
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration;
    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
        configuration = new AppLovinSdkConfiguration(this.context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    /**
     * This stub always succeeds on the next main-looper turn with no network request. The real SDK
     * first fetches its configuration.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            Log.i("AppLovinSdk", "initialized, provider " + mediationProvider);
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
        Log.i("AppLovinSdk", "user id " + userIdentifier);
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * This stub only logs, while the real SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
    }

    public Context getContext() {
        return context;
    }
}
