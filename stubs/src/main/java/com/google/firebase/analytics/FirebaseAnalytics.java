// Stand-in for Firebase Analytics: events and user properties are logged under
// "FirebaseAnalytics" instead of being sent; the app instance id is made once and kept.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    /**
     * Only logged here, so the property is not kept and no later event carries it, whereas
     * Firebase attaches user properties to the events that follow.
     */
    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return new Task<>(id);
    }
}
