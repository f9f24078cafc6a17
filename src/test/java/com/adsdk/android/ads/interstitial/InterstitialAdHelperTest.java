/*
 * Tests the interstitial helpers. create initializes the SDK manager for platform 0 (MAX, as the
 * cast to MaxInterstitialAdHelper shows) or 1 (AdMob), records app-callback reports as
 * name@placement, collects show_duration from each Ad_Close, and attaches a listener that logs
 * load, display and close events. Ids arrive as a comma-separated list, and remote config can put
 * a native interstitial and added ids ahead of them or remove disabled ones, forming the waterfall
 * the helper loads in order. Retries and load timeouts are driven by advancing the main Looper, so
 * tests count Ad_Request reports instead of sleeping.
 */
package com.adsdk.android.ads.interstitial;

import static com.adsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdUnitEntry;
import com.adsdk.core.BaseAdRequest;
import com.adsdk.core.InterstitialAdUnit;
import com.adsdk.core.NativeInterstitialAd;
import com.prilaren.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdHelperTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    /**
     * show_duration values from Ad_Close reports; the native test requires the first to lie in [0,
     * 60000).
     */
    private final List<Long> showDurations = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every call re-registers the app callback, so reports from all helpers created in a test land
     * in the same lists.
     */
    private OxInterstitialAdHelper create(int platform, String ids) {
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        OxAdSdkManager.getInstance().enableDebug(true);
        SdkTestSupport.appCallback(0, null, (name, params) -> {
            reported.add(name + "@" + params.getString("placement"));
            if (name.equals("Ad_Close")) {
                showDurations.add(params.getLong("show_duration"));
            }
        });
        SdkTestSupport.idle();
        OxInterstitialAdHelper helper = OxInterstitialAdHelper.createAd(activity, ids);
        helper.setAdListener(new InterstitialAdListener() {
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
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return helper;
    }

    @Test
    public void anEmptyIdFailsAndIsTriedAgainOnlyWhenAsked() {
        // An empty string gives no ids at all, so the error is the size check rather than the
        // invalid-id error a blank id gives.
        OxInterstitialAdHelper helper = create(0, "");
        helper.setReloadAfterFailed(false);
        helper.loadAd("menu");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed AdUnitIds size is 0"), events);
        // Five seconds of Looper time with reload off bring no second Ad_Request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1, reported.stream().filter(r -> r.startsWith("Ad_Request")).count());

        helper.setReloadAfterFailed(true);
        helper.loadAd("menu");
        // With reload on, the second load is request 2; the retry queued after its failure becomes
        // request 3.
        await(() -> reported.stream().filter(r -> r.startsWith("Ad_Request")).count() == 2);
        // another helper's destroy leaves this helper's queued retry in place
        create(0, "inter-b").destroyAd();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(3, reported.stream().filter(r -> r.startsWith("Ad_Request")).count());
    }

    @Test
    public void adMobFailsAnEmptyId() {
        // AdMob given a blank id reports the invalid-id error.
        OxInterstitialAdHelper helper = create(1, " ");
        helper.loadAd("menu");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed Invalid ad unit id"), events);
    }

    @Test
    public void adMobDestroyedWhileShowingStillReportsTheClose() {
        SdkTestSupport.remoteConfig(Map.of("adsdk_log_level", 2));
        OxInterstitialAdHelper helper = create(1, "admob-a");
        helper.loadAd("level_end");
        await(() -> events.contains("loaded"));
        helper.showAd("level_end");
        // Runs main-looper tasks one at a time so destroyAd is called right after displayed, while
        // the ad is still on screen.
        while (!events.contains("displayed")) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        helper.destroyAd();
        // The close is still reported, as Ad_Adapter_Close for the level_end placement.
        await(() -> reported.contains("Ad_Adapter_Close@level_end"));
    }

    @Test
    public void destroyedHelperIsNotReady() {
        OxInterstitialAdHelper helper = create(0, "inter-a");
        helper.loadAd("level_end");
        await(() -> events.contains("loaded"));
        helper.destroyAd();
        assertFalse(helper.isReady());
    }

    @Test
    public void nativeInterstitialOpensItsScreen() {
        // The native id is placed ahead of inter-a, so the loaded ad is the native one and showAd
        // starts OxNativeInterstitialActivity.
        SdkTestSupport.remoteConfig(Map.of("adsdk_native_interstitial_id", "native-x"));
        OxInterstitialAdHelper helper = create(0, "inter-a");
        helper.loadAd("level_end");
        await(() -> events.contains("loaded"));
        helper.showAd("level_end");
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(OxNativeInterstitialActivity.class.getName(), screen.getComponent().getClassName());
        // Builds the started screen from the captured intent so its layout can be inspected.
        ActivityController<OxNativeInterstitialActivity> shown = Robolectric.buildActivity(OxNativeInterstitialActivity.class, screen).setup();
        FrameLayout root = shown.get().findViewById(R.id.root_view);
        TextView title = root.findViewById(R.id.tvTitle);
        assertEquals("Ad native-x", title.getText().toString());
        // a recreated screen (a rotation) takes the same ad view again
        shown.recreate();
        assertSame(title, shown.get().findViewById(R.id.root_view).findViewById(R.id.tvTitle));
        // Tearing the screen down closes the ad, which yields the closed event and a show_duration
        // report.
        shown.pause().stop().destroy();
        await(() -> events.contains("closed") && !showDurations.isEmpty());
        assertTrue("show_duration " + showDurations, showDurations.get(0) >= 0 && showDurations.get(0) < 60_000);
    }

    @Test
    public void waterfallPutsNativeThenAddedIdsFirstAndDropsDisabledOnes() {
        // The expected order is the native id, then the added ids, then the passed list after
        // removals; each entry is rendered as id:type from getRequestAdUnitIds.
        SdkTestSupport.remoteConfig(Map.of("adsdk_native_interstitial_id", "N",
                "ad_add_inter_Ids", "X,Y", "ad_disable_inter_Ids", "B,C"));
        MaxInterstitialAdHelper helper = (MaxInterstitialAdHelper) create(0, "A,B,C");
        List<String> order = ((List<AdUnitEntry>) helper.getRequestAdUnitIds()).stream()
                .map(e -> e.getAdUnitId() + ":" + e.getAdType()).collect(Collectors.toList());
        assertEquals(List.of("N:native", "X:interstitial", "Y:interstitial", "A:interstitial", "C:interstitial"), order);
    }

    @Test
    public void aFailingIdFallsThroughToTheNextOnBothPlatforms() {
        // The leading empty entry fails without reaching the listener and inter-b loads; the AdMob
        // pass repeats this with admob-b.
        OxInterstitialAdHelper max = create(0, ",inter-b");
        max.loadAd("level_end");
        await(() -> events.contains("loaded"));
        assertEquals(List.of("loaded"), events);
        events.clear();
        OxInterstitialAdHelper adMob = create(1, ",admob-b");
        adMob.loadAd("level_end");
        await(() -> events.contains("loaded"));
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void maxBidsWithAmazonWhenASlotIsSet() {
        // An app key and interstitial slot in remote config make the MAX load also request a bid,
        // reported as Aps_Request before Aps_Finish.
        SdkTestSupport.remoteConfig(Map.of("adsdk_aps_app_key", "aps-key", "adsdk_aps_interstitial_slot", "slot-1",
                "adsdk_log_level", 3));
        OxInterstitialAdHelper helper = create(0, "inter-a");
        OxAdSdkManager.getInstance().enableDebug(false);
        helper.loadAd("level_end");
        await(() -> events.contains("loaded"));
        await(() -> reported.contains("Aps_Finish@level_end"));
        assertTrue(reported.indexOf("Aps_Request@level_end") < reported.indexOf("Aps_Finish@level_end"));
    }

    /** A unit's load timeout outlives another unit's load; a failed load ends its own timeout. */
    @Test
    public void aTimeoutOutlivesAnotherUnitsLoadAndAFailureEndsItsOwn() {
        // Only initializes the manager; the helper it returns is not used.
        create(0, "inter-a");
        List<String> results = new CopyOnWriteArrayList<>();
        BaseAdRequest.AdLoadListener listener = SdkTestSupport.loadResults(results);
        // waiting gets a listener and a timeout but is never loaded, so only its timeout can end
        // it.
        InterstitialAdUnit waiting = new InterstitialAdUnit("inter-a", activity, "menu", 1, new HashMap(), null, false, false, 0L);
        waiting.loadListener = listener;
        waiting.scheduleTimeout();
        // The empty-id native unit fails at once and inter-b then loads; neither ends inter-a's
        // timeout.
        new NativeInterstitialAd("", activity, "menu", 2, new HashMap(), null, 0L).loadAd(listener);
        new InterstitialAdUnit("inter-b", activity, "menu", 3, new HashMap(), null, false, false, 0L).loadAd(listener);
        // Sixty-one seconds of Looper time pass inter-a's timeout. Results read id, space, message
        // in completion order, so the empty id gives the entry its leading space.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of(" Invalid ad unit id", "inter-b loaded", "inter-a 1_Floor_Timeout"), results);
    }
}
