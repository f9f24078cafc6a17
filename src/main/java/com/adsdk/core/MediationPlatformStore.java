package com.adsdk.core;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Keeps the chosen mediation platform across launches. With nothing stored, the manager's default
 * platform answers.
 */
public class MediationPlatformStore {
    private static final String PREFS = "PrilaRen_mediation_platform";
    private static final String KEY_PLATFORM = "platform";

    public static void savePlatform(Context context, int platform) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_PLATFORM, platform).apply();
    }

    public static int getPlatform(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_PLATFORM, OxAdSdkManager.getInstance().getDefaultMediationPlatform());
    }
}
