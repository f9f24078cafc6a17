package com.adsdk.core;

import android.content.Context;
import android.content.Intent;

/**
 * Activity starts routed through one place.
 */
public class SafeAppABridge {
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
