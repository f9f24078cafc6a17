// Stand-in for SafeDK's logger: the message is logged with android.util.Log under "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
