// Stand-in for the Adjust attribution SDK: events and ad revenue are logged under "Adjust"
// instead of being sent. With no attribution server, the attribution and the adid are unknown.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionRead(new AdjustAttribution()));
    }

    public static void getAdid(OnAdidReadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(null));
    }
}
