/*
 * Exercises event reporting from OxAdSdkManager.trackEvent and the static AdEventReporter methods
 * out to the app callback and to per-service logs read back through SdkTestSupport.logs. setUp
 * initializes the manager on platform 0 and registers an app callback with a days-since-install
 * value of 3 and an Adjust token for the top-10 lifetime-value event. It then idles the main
 * looper so setup work is finished before a test posts events. Most reports are posted and the
 * looper idled again before asserting, since delivery to the callback is queued; impression
 * revenue reaches the callback at once. Remote config values for log level and banned formats
 * decide which events pass.
 */
package com.adsdk.core;

import static com.adsdk.SdkTestSupport.idle;
import static com.adsdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    /**
     * Names and bundles are appended together by the callback, so the same index in both lists
     * refers to one event.
     */
    private final List<String> names = new CopyOnWriteArrayList<>();
    private final List<Bundle> bundles = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        SdkTestSupport.appCallback(3, new OxAdjustTokens.Builder().tokenOfTop10("tok10").build(), (name, params) -> {
            names.add(name);
            bundles.add(params);
        });
        idle();
    }

    /**
     * lastIndexOf picks the most recent event with that name; a name never reported gives -1 and
     * get throws.
     */
    private Bundle last(String name) {
        return bundles.get(names.lastIndexOf(name));
    }

    @Test
    public void trackEventReachesEachServiceByItsEventListAndTheApp() {
        // Turning TA logging on is what routes events to the ThinkingData log checked below.
        OxAdSdkManager.getInstance().setIsLogTaEvent(true);
        Bundle params = new Bundle();
        params.putDouble("value", 0.5);
        OxAdSdkManager.getInstance().trackEvent("AdLTV_OneDay_Top10Percent", params);
        OxAdSdkManager.getInstance().trackEvent("Ad_Impression_Revenue", new Bundle());
        OxAdSdkManager.getInstance().trackEvent("level_start", new Bundle());
        idle();
        // The app callback receives every event, whatever each service's own list allows.
        assertEquals(List.of("AdLTV_OneDay_Top10Percent", "Ad_Impression_Revenue", "level_start"), names);
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent AdLTV_OneDay_Top10Percent")));
        assertTrue(logs("FacebookAppEvents").stream().anyMatch(l -> l.startsWith("logEvent AdLTV_OneDay_Top10Percent 0.5")));
        assertTrue(logs("Adjust").stream().anyMatch(l -> l.startsWith("trackEvent tok10")));
        assertTrue(logs("ThinkingData").stream().anyMatch(l -> l.startsWith("track oxforunity Ad_Impression_Revenue")));
        // level_start is on no Firebase list, so it reaches the app only.
        assertFalse(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent level_start")));
    }

    @Test
    public void aManifestWithoutMetaDataIsReportedAsMissingTaMetadata() {
        OxAdSdkManager.getInstance().setIsLogTaEvent(true);
        // Clearing the application meta-data leaves the ThinkingData setup without an app id,
        // which is reported in the SDK's own log instead of throwing.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        OxAdSdkManager.getInstance().trackEvent("Ad_Impression_Revenue", new Bundle());
        idle();
        assertTrue(logs("OxAdSdk").contains("Metadata ox.ta.app.id not found in AndroidManifest.xml"));
    }

    @Test
    public void adEventArrivesWithItsFieldsAtItsLevel() {
        // At log level 1 the loaded event passes but the adapter failure does not, so only
        // Ad_Loaded reaches the callback.
        SdkTestSupport.remoteConfig(Map.of("adsdk_log_level", 1));
        AdEventReporter.postAdLoaded("interstitial", "unit-1", "level_end", 120L, null, "AppLovin",
                "waterfall", 2, 30L, "creative", 0.01, 7L);
        AdEventReporter.logAdAdapterFailed("interstitial", "unit-1", "level_end", "no fill", 40L, 7L);
        idle();
        assertEquals(List.of("Ad_Loaded"), names);
        Bundle loaded = last("Ad_Loaded");
        assertEquals("unit-1", loaded.getString("ad_unit_id"));
        assertEquals("level_end", loaded.getString("placement"));
        assertEquals("AppLovin", loaded.getString("network"));
        // The 120 passed as the fourth argument comes back as the duration, and the revenue of
        // 0.01 is carried as a double.
        assertEquals(120L, loaded.getLong("duration"));
        assertEquals(0.01, loaded.getDouble("revenue"), 1e-9);
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent Ad_Loaded")));
    }

    @Test
    public void eventsAreHeldBackBelowTheirLevelOrWhenTheirFormatIsBanned() {
        // Sent before any remote config, at the default level, so this banner failure is held
        // back.
        AdEventReporter.logAdFailed("banner", "unit-1", "home", "timeout", 5L, 1L);
        // The banned formats value is a bit mask: the banner and MREC flags ORed together ban both
        // at once.
        SdkTestSupport.remoteConfig(Map.of("adsdk_log_level", 2, "adsdk_events_banned_ad_formats",
                AdEventReporter.FLAG_BANNER | AdEventReporter.FLAG_MREC));
        AdEventReporter.logAdFailed("banner", "unit-1", "home", "timeout", 5L, 1L);
        AdEventReporter.logAdFailed("rewarded", "unit-2", "shop", "timeout", 5L, 1L);
        AdEventReporter.logAdAdapterRequest("rewarded", "unit-2", "shop", 1, 1L);
        AdEventReporter.logListenerInterrupt("rewarded", "unit-2", "shop", "Ad_Loaded", "listener is null", 1L);
        AdEventReporter.logEventIfAllowed("consent_gdpr_yes", null);
        idle();
        // Trace: the banner failure is dropped by the ban, the rewarded failure and adapter
        // request pass at level 2, the listener interrupt stays below that level, and the consent
        // event passes through logEventIfAllowed.
        assertEquals(List.of("Ad_Failed", "Ad_Adapter_Request", "consent_gdpr_yes"), names);
        assertEquals("unit-2", last("Ad_Failed").getString("ad_unit_id"));
    }

    @Test
    public void debugSendsTheAdapterEvents() {
        // Debug mode alone lets the adapter click event through without any remote log level.
        OxAdSdkManager.getInstance().enableDebug(true);
        AdEventReporter.postAdAdapterClicked("mrec", "unit-3", "home", "300x250", "AppLovin", "w", 1, "c", 0.002, 4L, 5L);
        idle();
        assertEquals(List.of("Ad_Adapter_Click"), names);
        // The last argument, 5, comes back as loaded_tag.
        assertEquals(5L, last("Ad_Adapter_Click").getLong("loaded_tag"));
    }

    @Test
    public void frequencyCountsTheDisplaysOfAFormat() {
        AdEventReporter.postAdShown("interstitial", "unit-1", "p", null, "AppLovin", "w", 1, 0L, "c", 0.002, 1L);
        AdEventReporter.postAdShown("interstitial", "unit-1", "p", null, "AppLovin", "w", 1, 0L, "c", 0.002, 2L);
        AdEventReporter.postAdShown("rewarded", "unit-2", "p", null, "AppLovin", "w", 1, 0L, "c", 0.002, 3L);
        idle();
        // Counts are kept per format flag: two interstitial shows give 2, one rewarded show gives
        // 1, and a format never shown gives 0.
        assertEquals(2, OxAdSdkManager.getInstance().getFrequencyOfEvent(AdEventReporter.FLAG_INTERSTITIAL));
        assertEquals(1, OxAdSdkManager.getInstance().getFrequencyOfEvent(AdEventReporter.FLAG_REWARDED));
        assertEquals(0, OxAdSdkManager.getInstance().getFrequencyOfEvent(AdEventReporter.FLAG_BANNER));
    }

    @Test
    public void impressionRevenueGoesToFirebaseAdImpressionWhileItIsOn() {
        AdEventReporter.logMaxImpressionRevenue(new MaxAd("unit-1", MaxAdFormat.INTERSTITIAL, null), "level_end");
        // No idle is needed here, because the revenue event reaches the callback before
        // logMaxImpressionRevenue returns.
        assertEquals("Ad_Revenue", names.get(0));
        assertEquals(1, logs("FirebaseAnalytics").stream().filter(l -> l.startsWith("logEvent ad_impression")).count());
        OxAdSdkManager.getInstance().setIsLogFirebaseAdImpressionEvent(false);
        AdEventReporter.logMaxImpressionRevenue(new MaxAd("unit-1", MaxAdFormat.INTERSTITIAL, null), "level_end");
        // With the Firebase impression event off, the second impression adds no ad_impression
        // line, yet Crashlytics still gets the unit's key with value 2.
        assertEquals(1, logs("FirebaseAnalytics").stream().filter(l -> l.startsWith("logEvent ad_impression")).count());
        assertTrue(logs("FirebaseCrashlytics").contains("setCustomKey unit-1=2"));
    }

    @Test
    public void aStoredRestrictionHoldsBackItsFormatOnly() {
        // The restriction list is stored before reset and read back by LocalSettings.init, and the
        // space after the comma is tolerated.
        activity.getSharedPreferences("PrilaRen_common_key_values", 0).edit().putString("ad_restrict", "banner, rewarded").commit();
        SdkTestSupport.reset();
        LocalSettings.getInstance().init(activity);
        AdRestrictManager restrict = AdRestrictManager.getInstance();
        assertTrue(restrict.isLoadRestricted("banner"));
        assertTrue(restrict.isShowRestricted("rewarded"));
        // Interstitial is not in the stored list, so nothing restricts it.
        assertFalse(restrict.isRestricted("interstitial"));
    }

    @Test
    public void daysSinceInstallComeFromTheAppElseUnknown() {
        assertEquals(3, AnalyticsEventSender.getDaysSinceInstall());
        OxAdSdkManager.getInstance().setAdEventCallback(null);
        // Without an app callback the days since install are unknown and read as -1.
        assertEquals(-1, AnalyticsEventSender.getDaysSinceInstall());
    }
}
