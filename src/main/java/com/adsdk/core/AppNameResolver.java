package com.adsdk.core;

import android.app.Application;
import android.content.Context;

public class AppNameResolver {

    /**
     * The name of the process this code runs in (API 28 and later, where its only caller runs).
     */
    public static String getProcessName() {
        return Application.getProcessName();
    }

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
