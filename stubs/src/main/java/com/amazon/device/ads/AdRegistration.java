// Stand-in for Amazon Publisher Services' registration: the app key, logging and test flags.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static String appKey;
    private static boolean logging;
    private static boolean testing;

    private AdRegistration() {
    }

    /**
     * APS returns the AdRegistration instance from this call, but this stub returns nothing.
     */
    public static void getInstance(String key, Context context) {
        appKey = key;
        Log.i("AmazonAps", "registered " + key);
    }

    public static boolean isInitialized() {
        return appKey != null && !appKey.isEmpty();
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static boolean isTestMode() {
        return testing;
    }
}
