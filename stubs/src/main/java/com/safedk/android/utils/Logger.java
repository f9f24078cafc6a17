// Stand-in for SafeDK's logger: lines go to logcat under "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
