/*
 * One shared reader that looks up a Firebase Remote Config value on each call and returns the
 * caller's default when the value is missing. getInt and getDouble also return the default when
 * reading or converting the value throws a RuntimeException.
 */
package com.adsdk.core;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * Reads Firebase Remote Config. A key that Remote Config does not hold, or a value that does not
 * read as the asked type, gives the caller's default.
 */
public class OxAdConfigReader {
    private static final OxAdConfigReader instance = new OxAdConfigReader();

    public static OxAdConfigReader getInstance() {
        return instance;
    }

    private FirebaseRemoteConfigValue value(String key) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        // VALUE_SOURCE_STATIC means neither a fetched value nor an in-app default exists for the
        // key, so the key is reported as null.
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value;
    }

    public String getString(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = value(key);
        return value == null ? defaultValue : value.asString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = value(key);
        return value == null ? defaultValue : value.asBoolean();
    }

    public int getInt(String key, int defaultValue) {
        try {
            FirebaseRemoteConfigValue value = value(key);
            // The long is narrowed by a cast, so a stored 4294967297 comes back as 1.
            return value == null ? defaultValue : (int) value.asLong();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        try {
            FirebaseRemoteConfigValue value = value(key);
            return value == null ? defaultValue : value.asDouble();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
