/*
 * Tests the app-open ad helpers on platform 0 (MAX) and 1 (AdMob, as the cast to
 * AdmobOpenAdsHelper shows). create initializes the manager, records app-callback reports as
 * name@placement, keeps the reason of each Ad_Show_Limited report in showLimits, and attaches a
 * listener that logs load, display and close events. requests() counts Ad_Request reports, which
 * is how retries are seen after the main Looper is advanced. Tests cover blank ids, fallback to
 * the next id, destroy while on screen, showing before a load, and a restriction stored in shared
 * preferences.
 */
package com.adsdk.android.ads.openads;

import static com.adsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.OxAdSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OpenAdsHelperTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    // the SDK reports some events from its background thread
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final List<String> showLimits = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OxOpenAdsHelper create(int platform, String ids) {
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        OxAdSdkManager.getInstance().enableDebug(true);
        SdkTestSupport.appCallback(0, null, (name, params) -> {
            reported.add(name + "@" + params.getString("placement"));
            if (name.equals("Ad_Show_Limited")) {
                showLimits.add(params.getString("reason"));
            }
        });
        SdkTestSupport.idle();
        OxOpenAdsHelper helper = OxOpenAdsHelper.createAd(activity, ids);
        helper.setAdListener(new OpenAdsListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String error) {
                events.add("failed " + error);
            }

            @Override
            public void onAdDisplayed() {
                events.add("displayed");
            }

            @Override
            public void onAdDisplayFailed(String adUnitId, String error) {
                events.add("display failed " + error);
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return helper;
    }

    /**
     * Counts Ad_Request reports from every helper created in the test, since all of them share the
     * one callback.
     */
    private long requests() {
        return reported.stream().filter(r -> r.startsWith("Ad_Request")).count();
    }

    @Test
    public void maxFailsAnEmptyIdAndTriesAgainOnlyWhenAsked() {
        OxOpenAdsHelper helper = create(0, " ");
        // With reload off, one blank-id failure and five seconds of Looper time bring no second
        // request.
        helper.setReloadAfterFailed(false);
        helper.loadAd("launch");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed Invalid ad unit id"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, requests());

        helper.setReloadAfterFailed(true);
        helper.loadAd("launch");
        // A second event means the second load's failure has arrived.
        await(() -> events.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.idle();
        // the retry is requested, and its failure is not passed on again
        assertEquals(3, requests());
        assertEquals(2, events.size());
    }

    @Test
    public void adMobRetriesAFailedLoadUntilDestroyed() {
        // No setReloadAfterFailed call here, so the test relies on the AdMob helper's default to
        // retry.
        OxOpenAdsHelper helper = create(1, " ");
        helper.loadAd("launch");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed Invalid ad unit id"), events);
        // another helper's destroy leaves this helper's retry queued
        OxOpenAdsHelper.createAd(activity, "open-b").destroyAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.idle();
        assertEquals(2, requests());
        assertEquals(1, events.size());

        // After destroy, ten more seconds bring no further request, so destroying this helper
        // stops its own retry.
        helper.destroyAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SdkTestSupport.idle();
        assertEquals(2, requests());
    }

    @Test
    public void aFailingIdFallsBackToTheNextOnBothPlatforms() {
        for (int platform = 0; platform < 2; platform++) {
            events.clear();
            create(platform, " ,open-b").loadAd("launch");
            await(() -> events.contains("loaded"));
            assertEquals(List.of("loaded"), events);
        }
    }

    @Test
    public void anAdMobAdDestroyedOnScreenIsDismissedQuietly() {
        AdmobOpenAdsHelper helper = (AdmobOpenAdsHelper) create(1, "open-a");
        helper.loadAd("launch");
        await(() -> events.contains("loaded"));
        helper.destroyAd();
        // Firing the full-screen callbacks after destroyAd forwards neither displayed nor closed
        // to the listener.
        helper.fullScreenCallback.onAdShowedFullScreenContent();
        helper.fullScreenCallback.onAdDismissedFullScreenContent();
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void destroyedHelperIsNotReady() {
        OxOpenAdsHelper helper = create(0, "open-a");
        helper.loadAd("launch");
        await(() -> events.contains("loaded"));
        helper.destroyAd();
        assertFalse(helper.isReady());
    }

    @Test
    public void anAdNotReadyIsNotShown() {
        OxOpenAdsHelper helper = create(0, "open-a");
        // Showing before any load starts no activity, sends no listener event and reports
        // Ad_Show_Limited with the reason the ad is idle.
        helper.showAd("launch");
        SdkTestSupport.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
        assertEquals(List.of("Ad Not Ready, Reason: Ad is idle"), showLimits);
    }

    @Test
    public void aRestrictedFormatIsNeitherLoadedNorShown() {
        // The ad_restrict value opneAds is stored in PrilaRen_common_key_values before the helper
        // is created; with it set, load and show each fail, no Ad_Request is made, and the show
        // restriction is also reported as a limit reason.
        activity.getSharedPreferences("PrilaRen_common_key_values", 0).edit().putString("ad_restrict", "opneAds").commit();
        OxOpenAdsHelper helper = create(1, "admob-open");
        helper.loadAd("launch");
        helper.showAd("launch");
        SdkTestSupport.idle();
        assertEquals(List.of("failed Ad Load Restrict", "display failed Ad Show Restrict"), events);
        assertEquals(0, requests());
        assertEquals(List.of("Ad Show Restrict"), showLimits);
    }
}
