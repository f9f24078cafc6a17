/*
 * Reports analytics events to Firebase Analytics and to a downstream event tracker. trackEvent
 * logs the event to Firebase using the application context, then forwards the same name and params
 * to the tracker singleton. trackEventForSdk does the same using the context held by the SDK
 * manager singleton. trackAdImpression copies chosen keys of an impression Bundle into a Firebase
 * "ad_impression" event. Firebase calls catch their own exceptions; forwarding does not.
 */
package com.adsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.OxAdjustEventTracker;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 事件上报工具：向 Firebase Analytics 及下游统计 SDK 发送事件。
 */
public abstract class AnalyticsEvents {

    /** 向 Firebase 和下游统计 SDK 上报事件。 */
    public static void trackEvent(Context context, String eventName, Bundle params) {
        // With a null context neither Firebase nor the downstream tracker receives the event.
        if (context == null) {
            return;
        }

        logFirebaseEvent(context.getApplicationContext(), eventName, params);
        forwardEvent(eventName, params);
    }

    /** 使用 SDK 管理器持有的 Context 上报事件。 */
    public static void trackEventForSdk(String eventName, Bundle params) {
        Context context = OxAdSdkManager.getInstance().getContext();
        trackEvent(context, eventName, params);
    }

    /** 上报标准 Firebase 事件。 */
    public static void logFirebaseEvent(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            // Runs before every event logged through this method, ahead of logEvent.
            KeywordsAndUserPropertiesManager.getInstance().checkPropAdId();
            analytics.logEvent(eventName, params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** 上报广告展示数据，含平台、网络、广告位、收益等维度。 */
    public static void trackAdImpression(Bundle impression) {
        try {
            Context applicationContext = OxAdSdkManager.getInstance().getContext();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
            Bundle adParams = new Bundle();
            adParams.putString("ad_platform", impression.getString("ad_platform"));
            adParams.putString("ad_source", impression.getString("networkName"));
            adParams.putString("ad_format", impression.getString("adformat"));
            adParams.putString("ad_unit_name", impression.getString("adUnitIdentifier"));
            // Bundle.getDouble yields 0.0 when "revenue" is absent, so the event is still sent
            // with value 0.
            adParams.putDouble("value", impression.getDouble("revenue"));
            adParams.putString("currency", "USD");
            firebaseAnalytics.logEvent("ad_impression", adParams);
        } catch (Throwable throwable) {
            AdLog.log("onTrackEvent error: ", throwable.getMessage());
        }
    }

    /** 转发到下游统计 SDK。 */
    public static void forwardEvent(String eventName, Bundle params) {
        // Not wrapped in try, so tracker exceptions reach callers of trackEvent.
        OxAdjustEventTracker.getInstance().trackEvent(eventName, params);
    }
}
