// Stand-in for ThinkingData's analytics SDK: events are logged under "ThinkingData" instead of
// being sent to the configured server.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private final TDConfig config;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingData", "track " + config.appId + " " + eventName + " " + properties);
    }
}
