// Stand-in for Firebase Remote Config: it answers the values the host set with
// setDefaultsAsync; a key it was not given has the static source and empty values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
        return new Task<>(null);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        Object value = values.get(key);
        return new FirebaseRemoteConfigValue(value == null ? null : String.valueOf(value),
                value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_DEFAULT);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }

    public double getDouble(String key) {
        return getValue(key).asDouble();
    }

    /**
     * Here only "true", in any case, reads as true, as Boolean.parseBoolean gives; Remote Config
     * also takes values such as "1" or "yes" and throws on text that is neither true nor false.
     */
    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }
}
