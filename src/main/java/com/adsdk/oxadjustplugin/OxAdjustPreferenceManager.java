/*
 * A lazily created, process-wide store for three strings (network, campaign and adid) kept in a
 * private SharedPreferences file. getInstance uses double-checked locking on the volatile field,
 * so the context passed on the first call is the one used and later contexts are ignored. Only
 * that context's application context is touched. Each getter returns null until its setter has
 * run.
 */
package com.adsdk.oxadjustplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps what Adjust answered about this install: its attribution network and campaign, and its
 * adid.
 */
public class OxAdjustPreferenceManager {
    private static volatile OxAdjustPreferenceManager instance;
    private final SharedPreferences prefs;

    private OxAdjustPreferenceManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("PrilaRen_adjust_attribution", Context.MODE_PRIVATE);
    }

    public static OxAdjustPreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OxAdjustPreferenceManager.class) {
                if (instance == null) {
                    instance = new OxAdjustPreferenceManager(context);
                }
            }
        }
        return instance;
    }

    public String getNetwork() {
        return prefs.getString("network", null);
    }

    public void setNetwork(String network) {
        // apply writes to disk in the background, while a read made right after already sees the
        // new value.
        prefs.edit().putString("network", network).apply();
    }

    public String getCampaign() {
        return prefs.getString("campaign", null);
    }

    public void setCampaign(String campaign) {
        prefs.edit().putString("campaign", campaign).apply();
    }

    public String getAdid() {
        return prefs.getString("adid", null);
    }

    public void setAdid(String adid) {
        prefs.edit().putString("adid", adid).apply();
    }
}
