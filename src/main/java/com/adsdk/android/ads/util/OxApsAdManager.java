/*
 * Forwards each call to the adapter singleton OxApsManager.INSTANCE inside a catch of Throwable,
 * so an adapter failure is logged instead of reaching the caller. After such a failure the load
 * methods simply return, and the should-load checks answer false.
 */
package com.adsdk.android.ads.util;

import android.app.Activity;
import android.content.Context;

import com.adsdk.core.AdLog;
import com.prilaren.amazon.adapter.OxApsManager;

public class OxApsAdManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OxApsAdManager instance;

    public static OxApsAdManager getInstance() {
        if (instance == null) {
            synchronized (OxApsAdManager.class) {
                if (instance == null) {
                    instance = new OxApsAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private OxApsAdManager() {
    }

    public void enableApsDebug(boolean enabled) {
        try {
            OxApsManager.INSTANCE.enableApsDebug(enabled);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    public void initApsSdk(Activity activity) {
        try {
            OxApsManager.INSTANCE.initApsSdk(activity);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    /**
     * If the adapter throws, this method does not call the callback, so callers cannot count on it
     * to report that failure.
     */
    public void loadApsBannerAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsBannerAd(context, callback);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    public void loadApsMrecAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsMrecAd(context, callback);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    public void loadApsInterstitialAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsInterstitialAd(context, callback);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    public void loadApsRewardAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsRewardAd(context, callback);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
        }
    }

    /**
     * An error answers false, which turns off this format's loading through the adapter.
     */
    public boolean shouldLoadApsBanner(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsBanner(context);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
            return false;
        }
    }

    public boolean shouldLoadApsMrec(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsMrec(context);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
            return false;
        }
    }

    public boolean shouldLoadApsInterstitial(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsInterstitial(context);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
            return false;
        }
    }

    public boolean shouldLoadApsRewarded(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsRewarded(context);
        } catch (Throwable e) {
            AdLog.logError("Internal error in ApsAdManager:" + e);
            return false;
        }
    }

}
