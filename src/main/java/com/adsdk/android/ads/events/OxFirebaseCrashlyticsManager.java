/*
 * Keeps a per-ad-unit counter and writes it as a Crashlytics custom key, together with memory
 * figures and the Firebase ID, so crash reports carry recent ad activity. The FirebaseCrashlytics
 * instance is fetched once in the constructor. getInstance is synchronized on the class and
 * creates the manager on first use.
 */
package com.adsdk.android.ads.events;

import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.core.AdLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class OxFirebaseCrashlyticsManager {
    public static OxFirebaseCrashlyticsManager instance;
    public final Map<String, Integer> adUnitAdsCounts = new HashMap<>();
    public FirebaseCrashlytics crashlytics;
    public static final String CUSTOM_KEY_FIREBASE_ID = "FirebaseId";
    public static final String CUSTOM_KEY_RAM = "RAM";
    public static final String CUSTOM_KEY_ROM = "ROM";

    /**
     * Counts calls per adUnitId: the first call for a unit writes 1, the next 2, and so on. A key
     * present but mapped to null starts over at 1. The Crashlytics key is set before the map is
     * updated.
     */
    public void setAdUnitAdsMap(String adUnitId) {
        if (adUnitAdsCounts.containsKey(adUnitId)) {
            Integer count = adUnitAdsCounts.get(adUnitId);
            if (count != null) {
                Integer nowCount = count + 1;
                setCrashlyticsCustomKey(adUnitId, nowCount);
                adUnitAdsCounts.put(adUnitId, nowCount);
                return;
            }
        }
        setCrashlyticsCustomKey(adUnitId, 1);
        adUnitAdsCounts.put(adUnitId, 1);
    }


    public OxFirebaseCrashlyticsManager() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public static synchronized OxFirebaseCrashlyticsManager getInstance() {
        if (instance == null) {
            instance = new OxFirebaseCrashlyticsManager();
        }
        return instance;
    }

    /**
     * Besides the given key, each call refreshes the RAM, ROM and FirebaseId keys to current
     * values; a Throwable is printed and skips the remaining keys of that call.
     */
    public final void setCrashlyticsCustomKey(String key, int value) {
        try {
            AdLog.logDebug("setCrashlyticsCustomKey adUnitId : "+key+", count : "+ value);
            crashlytics.setCustomKey(key, value);
            crashlytics.setCustomKey(CUSTOM_KEY_RAM, AppUtils.getAppAvailableMemory());
            crashlytics.setCustomKey(CUSTOM_KEY_ROM, AppUtils.getDeviceAvailableMemory());

            AdLog.logDebug("firebaseId : "+ OxFirebaseEventTracker.getInstance().getFirebaseId());
            crashlytics.setCustomKey(CUSTOM_KEY_FIREBASE_ID,OxFirebaseEventTracker.getInstance().getFirebaseId());
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }



    
}
