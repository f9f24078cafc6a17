package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase Analytics for the SDK's trackers. The app instance id arrives asynchronously, so it is
 * asked for on the first call and answered from then on; until it arrives the id is "".
 */
object OxFirebasePlugin {
    @Volatile
    private var firebaseId: String? = null

    fun getFirebaseId(context: Context?): String {
        firebaseId?.let { return it }
        if (context != null) {
            FirebaseAnalytics.getInstance(context).appInstanceId.addOnSuccessListener { id -> firebaseId = id }
        }
        return ""
    }

    fun setUserProperty(context: Context?, key: String, value: String?) {
        if (context == null) return
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value)
    }

    fun logFirebaseAdImp(context: Context?, bundle: Bundle?) {
        trackEvent(context, "ad_impression", bundle)
    }

    fun trackEvent(context: Context?, eventName: String, bundle: Bundle?) {
        if (context == null) return
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
    }
}
