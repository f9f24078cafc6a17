package com.adsdk.core;

import android.content.Context;

/**
 * Keeps the user's ad consent, so it is there before any mediation SDK is set up.
 */
public class ConsentStore {
    private static final String PREFS = "PrilaRen_user_consent";
    private static final String KEY_CONSENT = "has_user_consent";

    public static void saveUserConsent(Context context, boolean hasUserConsent) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONSENT, hasUserConsent).apply();
    }
}
