/*
 * Drives the rewarded-ad helpers and their per-request objects under Robolectric; platform 1
 * yields an AdMob helper, as the cast shows, and the MAX side is reached through
 * MaxRewardedAdHelper and its requests. Each helper test goes through create, which initializes
 * the SDK manager, sets the remote log level and runs the main looper before it builds a helper.
 * The helper's listener writes every callback into events as a short string. Later tests skip the
 * helper and build MaxRewardedAdRequest or TaskDispatcher objects directly, driving their
 * listeners or the looper clock by hand. That way retries, the reward-on-close rule and load
 * timeouts can be checked step by step.
 */
package com.adsdk.android.ads.rewarded;

import static com.adsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.BaseAdRequest;
import com.adsdk.core.MaxRewardedAdRequest;
import com.adsdk.core.TaskDispatcher;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdHelperTest {
    /**
     * Filled by listener callbacks and polled by await from the test thread, so a copy-on-write
     * list keeps reads and writes apart; entries stay in arrival order, which the assertions
     * compare exactly.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The manager must be initialized, and its queued main-looper work idled, before createAd
     * runs, because the helper type follows the platform the manager was given; the listener is
     * attached before any load so no callback is missed.
     */
    private OxRewardedAdHelper create(int platform, String ids) {
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        SdkTestSupport.appCallback(0, null, (name, params) -> {
            reported.add(name + "@" + params.getString("placement"));
        });
        SdkTestSupport.remoteConfig(java.util.Map.of("adsdk_log_level", 1));
        SdkTestSupport.idle();
        OxRewardedAdHelper helper = OxRewardedAdHelper.createAd(activity, ids);
        helper.setAdListener(new RewardedAdListener() {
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
            public void onUserRewarded(AdReward adReward) {
                events.add("rewarded " + adReward.getAmount() + " " + adReward.getLabel());
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return helper;
    }

    @Test
    public void anEmptyIdFailsAndADestroyedHelperIsNotReady() {
        // A single space is treated like an empty id: the load fails with exactly one listener
        // event and no loaded event.
        OxRewardedAdHelper failing = create(1, " ");
        failing.loadAd("shop");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed Invalid ad unit id"), events);

        OxRewardedAdHelper helper = create(0, "rv-a");
        helper.loadAd("shop");
        await(() -> events.contains("loaded"));
        // Destroying right after a successful load must clear readiness, so isReady is false even
        // though an ad was loaded.
        helper.destroyAd();
        assertFalse(helper.isReady());
    }

    @Test
    public void aFailedLoadKeepsRetryingThoughAnotherHelperIsDestroyed() {
        // Counting from one logged failure: within 3 more seconds a retry has failed again (two
        // lines), and within 5 more a third has, so the retry chain goes on after each failure.
        create(1, " ").loadAd("shop");
        await(() -> !events.isEmpty());
        // A different helper is created and destroyed here to show that tearing down one ad unit
        // does not cancel the pending retry of another.
        OxRewardedAdHelper.createAd(activity, "rv-b").destroyAd();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, SdkTestSupport.logs("MobileAds").stream().filter(m -> m.startsWith("load failed")).count());
        // a failed retry ends its round, so the next retry is requested too
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, SdkTestSupport.logs("MobileAds").stream().filter(m -> m.startsWith("load failed")).count());
    }

    @Test
    public void anAdMobAdDestroyedOnScreenIsClickedAndDismissedQuietly() {
        // Platform 1 makes createAd return the AdMob helper, whose fullScreenCallback is reached
        // directly to replay what the ad would report while on screen.
        AdmobRewardedAdHelper helper = (AdmobRewardedAdHelper) create(1, "rv-a");
        helper.loadAd("shop");
        await(() -> events.contains("loaded"));
        helper.destroyAd();
        // These callbacks arrive after destroyAd, as they would for an ad still showing; none of
        // them may reach the listener, so only the earlier loaded entry remains.
        helper.fullScreenCallback.onAdShowedFullScreenContent();
        helper.fullScreenCallback.onAdClicked();
        helper.fullScreenCallback.onAdDismissedFullScreenContent();
        assertEquals(List.of("loaded"), events);
    }

    /** A MAX ad that closes without its reward: rewarded anyway, Google's only after 15 s. */
    @Test
    public void aCloseWithoutRewardGrantsOneUnlessGoogleClosedEarly() {
        List<String> rewards = new ArrayList<>();
        com.adsdk.core.AdEventCallback callback = new com.adsdk.core.AdEventCallback() {
            @Override
            public void onUserRewarded(AdReward reward, String adUnitId, String placement, String network, String waterfall,
                                       int networkCount, String creativeId, double revenue) {
                rewards.add(network);
            }
        };
        create(0, "rv-a");
        MaxRewardedAdHelper helper = MaxRewardedAdHelper.getInstance(activity, "rv-a");
        MaxAd applovin = new MaxAd("rv-a", MaxAdFormat.REWARDED, "shop");
        MaxAd google = new MaxAd("rv-a", MaxAdFormat.REWARDED, "shop") {
            @Override
            public String getNetworkName() {
                return "Google AdMob";
            }
        };
        // Trace of the four rounds: AppLovin closed at 0 s is rewarded; Google closed at 5 s is
        // not; Google closed at 16 s is rewarded; Google rewarded explicitly and closed at 16 s
        // gets exactly one reward, not a second one from the close.
        long[] shownSeconds = {0, 5, 16, 16};
        MaxAd[] ads = {applovin, google, google, google};
        for (int i = 0; i < ads.length; i++) {
            // A new request per round, so no round inherits the display time or reward state of
            // the one before.
            MaxRewardedAdRequest request = new MaxRewardedAdRequest("rv-a", activity, "shop", 0, new HashMap<>(), callback,
                    false, false, helper, 0L);
            request.adListener.onAdDisplayed(ads[i]);
            // The clock moves between onAdDisplayed and onAdHidden, which is the on-screen time
            // the close rule compares.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(shownSeconds[i]));
            if (i == 3) {
                request.adListener.onUserRewarded(ads[i], new MaxReward());
            }
            request.adListener.onAdHidden(ads[i]);
        }
        assertEquals(List.of("AppLovin", "Google AdMob", "Google AdMob"), rewards);
    }

    /**
     * A failed load is reported once, another request's load keeps a pending timeout, and a show
     * before any load does nothing.
     */
    @Test
    public void aFailureIsReportedOnceAndAnotherLoadKeepsAPendingTimeout() {
        create(0, "rv-a");
        MaxRewardedAdHelper helper = MaxRewardedAdHelper.getInstance(activity, "rv-a");
        List<String> results = new CopyOnWriteArrayList<>();
        BaseAdRequest.AdLoadListener listener = SdkTestSupport.loadResults(results);
        // This request never loads: its timer is started by hand and a show is tried first, which
        // must add nothing to results.
        MaxRewardedAdRequest waiting = new MaxRewardedAdRequest("rv-a", activity, "shop", 1, new HashMap<>(), null,
                false, false, helper, 0L);
        waiting.listener = listener;
        waiting.startTimeoutTimer();
        waiting.showAd("shop");
        // Each entry reads as the unit id, a space and the outcome, so this empty id produces the
        // entry with a leading space, and it must appear once only.
        new MaxRewardedAdRequest("", activity, "shop", 2, new HashMap<>(), null, false, false, helper, 0L).loadAd(listener);
        new MaxRewardedAdRequest("rv-b", activity, "shop", 3, new HashMap<>(), null, false, false, helper, 0L).loadAd(listener);
        // Sixty-one seconds of main-looper time let the first request's timer fire, showing that
        // another request's load on the same helper did not cancel it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of(" Invalid ad unit id", "rv-b loaded", "rv-a 1_Floor_Timeout"), results);
    }

    /** A request whose load throws is reported as failed, and the next one still runs. */
    @Test
    public void aThrowingLoadIsReportedAndTheNextTaskRuns() {
        create(0, "rv-a");
        List<String> results = new CopyOnWriteArrayList<>();
        BaseAdRequest throwing = new BaseAdRequest() {
            @Override
            public void loadAd(AdLoadListener listener) {
                throw new IllegalStateException("no activity");
            }
        };
        MaxRewardedAdRequest next = new MaxRewardedAdRequest("rv-b", activity, "shop", 1, new HashMap<>(), null, false,
                false, MaxRewardedAdHelper.getInstance(activity, "rv-a"), 0L);
        // The first task throws from loadAd; the dispatcher must turn that into onFailed for that
        // request and still start the second task, which loads.
        new TaskDispatcher(1).submit(List.of(new TaskDispatcher.AdTask(throwing), new TaskDispatcher.AdTask(next)),
                new TaskDispatcher.TaskCallback() {
                    @Override
                    public void onFailed(BaseAdRequest request, String errorMessage) {
                        results.add(request == throwing ? "throwing failed" : "next failed");
                    }

                    @Override
                    public void onLoaded(BaseAdRequest request) {
                        results.add(request == next ? "next loaded" : "throwing loaded");
                    }
                });
        await(() -> results.size() == 2);
        assertEquals(List.of("throwing failed", "next loaded"), results);
    }
}
