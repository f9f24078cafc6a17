// Stand-in for AppLovin's privacy settings: the consent flag is kept and logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.i("AppLovinSdk", "has user consent " + consent);
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent != null && hasUserConsent;
    }

    public static boolean isUserConsentSet(Context context) {
        return hasUserConsent != null;
    }
}
