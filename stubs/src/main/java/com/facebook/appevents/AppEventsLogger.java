// Stand-in for Facebook's app events logger: events are logged under "FacebookAppEvents".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * This stub only writes to the log, while the real logger sends events to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i("FacebookAppEvents", "logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("FacebookAppEvents", "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
