// Stand-in for AppLovin's SDK settings: the values are kept so the SDK stand-in can answer them.
package com.applovin.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;
    private final Map<String, String> extraParameters = new HashMap<>();

    public void setMuted(boolean muted) {
        this.muted = muted;
        Log.i("AppLovinSdk", "muted " + muted);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * This flag is only stored, and the stub logs the same either way. The real SDK logs more when
     * it is set.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
        Log.i("AppLovinSdk", "extra parameter " + key + "=" + value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
