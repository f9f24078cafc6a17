/*
 * Caches a game level and an ad-restriction string in memory, loads both from shared preferences
 * in init, and writes each change back with apply.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Process-wide settings kept in the PrilaRen_common_key_values file. Until init runs, prefs is null
 * and both setters do nothing.
 */
public class LocalSettings {

    public static volatile LocalSettings instance;

    public int gameLevel = 0;

    public String adRestrict;

    public SharedPreferences prefs;

    public boolean initialized;

    public static LocalSettings getInstance() {
        if (instance == null) {
            synchronized (LocalSettings.class) {
                if (instance == null) {
                    instance = new LocalSettings();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Later calls return at once, so the first context passed in decides the preferences file.
        if (initialized) return;
        prefs = context.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE);
        loadGameLevel();
        adRestrict = prefs.getString("ad_restrict", null);

        initialized = true;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public final void loadGameLevel() {
        // Defaults to 0 when no level has been stored.
        gameLevel = prefs.getInt("game_level", 0);
    }

    public void setGameLevel(int level) {
        // Writes only when the level changes; calling setGameLevel(3) twice in a row writes once.
        if (gameLevel != level && prefs != null) {
            gameLevel = level;
            prefs.edit().putInt("game_level", level).apply();
        }
    }

    public void setAdRestrict(String adRestrict) {
        // Null or empty values are ignored, so this setter cannot clear a stored restriction.
        if (!TextUtils.isEmpty(adRestrict) && !adRestrict.equals(this.adRestrict) && prefs != null) {
            this.adRestrict = adRestrict;
            prefs.edit().putString("ad_restrict", adRestrict).apply();
        }
    }

    public String getAdRestrict() {
        return adRestrict;
    }

}
