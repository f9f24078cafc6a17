// Stand-in for Firebase Crashlytics: custom keys are logged under "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Each key is only logged and not kept, while Crashlytics attaches custom keys to later crash
     * reports.
     */
    public void setCustomKey(String key, int value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, long value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }
}
