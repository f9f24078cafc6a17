/*
 * Lazily builds a single manager that, when constructed, reads a JSON array of revenue events from
 * remote config under CONFIG_AD_AIR_CONFIG. It holds the parsed list for handleTotalAdsRevenue in
 * OxAdValueUtils. getInstance uses double-checked locking on a volatile field, so only one
 * instance is built across threads.
 */
package com.adsdk.oxdiscoveryplugin;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益事件管理类
 */
public class OxRevenueEventManager {
    public static final String CONFIG_AD_AIR_CONFIG = "adsdk_ad_events_for_ua";
    private static volatile OxRevenueEventManager instance = null;
    private List<AdRevenueEventModel> adRevenues = new ArrayList<>();

    private OxRevenueEventManager() {
        initialize();
    }

    public static OxRevenueEventManager getInstance() {
        if (instance == null) {
            synchronized (OxRevenueEventManager.class) {
                if (instance == null) {
                    instance = new OxRevenueEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each element needs a name and a numeric value; a missing or null token becomes null. A
     * JSONException stops parsing, but the entries read before it are still returned, e.g. a bad
     * third element yields a list of two, and text that is not an array yields an empty list.
     */
    public static List<AdRevenueEventModel> parseAdRevenue(String jsonString) {
        List<AdRevenueEventModel> adRevenues = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String name = jsonObject.getString("name");
                String token = jsonObject.isNull("token") ? null : jsonObject.getString("token");
                double value = jsonObject.getDouble("value");

                AdRevenueEventModel adRevenue = new AdRevenueEventModel(name, token, value);
                adRevenues.add(adRevenue);
            }
        } catch (JSONException e) {
            Log.d("OxAdSdk", "config parseAdRevenue: " + e.getMessage());
        }

        return adRevenues;
    }

    /**
     * Returns the internal list itself rather than a copy; initialize replaces the field with a
     * new list instead of editing the old one.
     */
    public List<AdRevenueEventModel> getAdRevenues() {
        return adRevenues;
    }

    public synchronized void initialize() {

        Log.d("OxAdSdk", " initialize");


        String config = OxRemoteConfigHelper.getString(CONFIG_AD_AIR_CONFIG, "");

        Log.d("OxAdSdk", "config: " + config);

        // An empty or missing config keeps the previous list, which on first creation is the
        // initial empty ArrayList.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            adRevenues = parseAdRevenue(config);

        } catch (Throwable throwable) {
            Log.d("OxAdSdk", "config Error: " + throwable.getMessage());
        }

        if (OxAdSdkManager.getInstance().isDebugEnabled()) {
            for (AdRevenueEventModel adRevenue : adRevenues) {
                Log.d("OxAdSdk AdRevenue", adRevenue.toString());
            }
        }
    }
}
