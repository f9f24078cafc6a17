/*
 * Runs a titleless helper Activity that can be closed in two ways. One is being launched with a
 * true "is_finish" extra, which onCreate and onNewIntent both check. The other is a broadcast with
 * the finish action, handled by a receiver registered in onCreate and unregistered in onDestroy.
 * The log tag comes from the launching intent's "tag" extra.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.adsdk.core.AdLog;

import java.lang.ref.WeakReference;

public class FullScreenAdHelperActivity extends Activity {
    public String tag;
    public BroadcastReceiver finishReceiver;

    public static class ActivityFinishReceiver extends BroadcastReceiver {
        /**
         * Weak so a pending receiver does not keep a destroyed Activity from being collected; a
         * cleared reference just makes onReceive do nothing.
         */
        public final WeakReference<Activity> activityRef;

        public ActivityFinishReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prilaren.intent.ACTION_FINISH".equals(intent.getAction())) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public final void finishIfRequested() {
        if (getIntent().getBooleanExtra("is_finish", false)) {
            AdLog.log(tag, "finish fullscreen ad helper activity.");
            finish();
        }
    }

    public final void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prilaren.intent.ACTION_FINISH");

        finishReceiver = new ActivityFinishReceiver(this);
        registerReceiver(finishReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public final void unregisterFinishReceiver() {
        // The null check and the reset below make a second call a no-op, since unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tag = getIntent().getStringExtra("tag");

        finishIfRequested();
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.log(tag, "FullScreenAdHelperActivity destroy");

        unregisterFinishReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets finishIfRequested read the new extras; otherwise
        // getIntent keeps returning the launch intent.
        setIntent(intent);

        finishIfRequested();
    }
}
