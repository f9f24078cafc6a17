// Stand-in for Firebase Messaging's MessageForwardingService: enqueueWork logs the forwarded
// intent (action, data, extras) under "FirebaseMessaging" instead of handing it to Firebase.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    public static void enqueueWork(Context context, Intent intent) {
        Log.i("FirebaseMessaging", "enqueueWork " + intent.getAction() + " data=" + intent.getData()
                + " extras=" + intent.getExtras());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
