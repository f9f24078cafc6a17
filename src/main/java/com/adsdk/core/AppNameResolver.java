package com.adsdk.core;

import android.app.Application;

public class AppNameResolver {

    /**
     * The name of the process this code runs in (API 28 and later, where its only caller runs).
     */
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
