// Stand-in for Google Mobile Ads' entry point. The ad service itself is not rebuilt:
// initialisation answers on the main looper; settings are kept and logged under "MobileAds".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Muting is only stored here, not applied to ad audio as in the SDK.
 */
public class MobileAds {
    private static boolean initialized;
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            Log.i("MobileAds", "initialized");
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
        Log.i("MobileAds", "app muted " + muted);
    }

    public static boolean isAppMuted() {
        return appMuted;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    /**
     * The inspector is never shown; the listener is told it closed with no error.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Log.i("MobileAds", "ad inspector opened");
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(null));
    }

    public interface OnAdInspectorClosedListener {
        void onAdInspectorClosed(AdError error);
    }
}
