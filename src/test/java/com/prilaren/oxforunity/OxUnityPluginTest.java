/*
 * Runs the Unity plug-in's static entry points the way a game would, from a LocalActivity. It
 * checks the answers Unity receives, parsed from the UnityPlayer log lines, along with what each
 * SDK and analytics service logged. start initializes the chosen mediation platform, waits for the
 * initialized message and turns debug on, and every ad job calls it before loading. The
 * interstitial, rewarded, open-ad and view-ad jobs are shared helpers run for platform 0 (MAX) and
 * platform 1 (AdMob); each loads, shows, waits for the close and its reports, destroys, and ends
 * with a blank-id load that must fail. Messages and reports arrive asynchronously, so the tests
 * poll with await.
 */
package com.prilaren.oxforunity;

import static com.adsdk.SdkTestSupport.await;
import static com.adsdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprToolStore;
import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AnalyticsEventSender;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.prilaren.core.R;
import com.unity3d.player.LocalActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Every job of the plug-in (J1 to J11) as Unity runs it: from the game's activity, through
 * OxUnityPlugin, answered by the messages Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class OxUnityPluginTest {
    private LocalActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
    }

    /** The messages Unity received, as "type ad_id". */
    private static List<String> messages() {
        // Only lines carrying the callback prefix are Unity messages; the JSON after it is parsed,
        // and a message without an ad_id collapses to its bare type after trim, which is how
        // awaitMessage can wait for OnSdkInitializedCallback.
        return logs("UnityPlayer").stream()
                .filter(line -> line.startsWith("PrilaRenCallbacks.OnOxCallback: "))
                .map(line -> {
                    try {
                        JSONObject json = new JSONObject(line.substring("PrilaRenCallbacks.OnOxCallback: ".length()));
                        return (json.getString("type") + " " + json.optString("ad_id")).trim();
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Matches the type as a substring of compact JSON, so it relies on there being no space around
     * the colon; the first match wins and a missing type fails the test.
     */
    private static JSONObject message(String type) {
        return logs("UnityPlayer").stream()
                .filter(line -> line.contains("\"type\":\"" + type + "\""))
                .map(line -> {
                    try {
                        // Parsing from the first brace skips the log prefix, whatever it is.
                        return new JSONObject(line.substring(line.indexOf('{')));
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                })
                .findFirst().orElseThrow(AssertionError::new);
    }

    private static void awaitMessage(String message) {
        await(() -> messages().contains(message));
    }

    private static void start(int platform) {
        // Debug is enabled only after initialization, so debug-level ad events are reported for
        // the rest of the test.
        OxUnityPlugin.initializeSdkWithMediation(platform);
        awaitMessage("OnSdkInitializedCallback");
        OxUnityPlugin.enableDebug(true);
    }

    /** Whether the SDK reported the ad event to Firebase with these fields. */
    private static boolean reported(String event, String... fields) {
        // The space after the event name keeps a name such as Ad_Show from matching a longer one
        // like Ad_Show_Limited, and every field must appear on the same line.
        return logs("FirebaseAnalytics").stream().anyMatch(line -> line.startsWith("logEvent " + event + " ")
                && java.util.Arrays.stream(fields).allMatch(line::contains));
    }

    private String nextStartedActivity() {
        // Takes the next intent started from the game activity, so a second call looks at the one
        // after it.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sdkStartsOnEitherPlatformAndAnswersUnity() {
        OxUnityPlugin.setDefaultMediationPlatform(1);
        // With no explicit platform, the default set just before is used, and platform 1 reports
        // the AdMob SDK version.
        OxUnityPlugin.initializeSdk();
        awaitMessage("OnSdkInitializedCallback");
        assertTrue(OxUnityPlugin.isSdkInitialized());
        assertEquals(1, OxUnityPlugin.getPlatform());
        assertEquals(MobileAds.getVersion().toString(), OxUnityPlugin.getSdkVersion());
        OxUnityPlugin.switchMediationPlatform(0);
        // The first initialized message is still in the log, so the switch is confirmed by a
        // second one.
        await(() -> messages().stream().filter("OnSdkInitializedCallback"::equals).count() == 2);
        assertEquals(0, OxUnityPlugin.getPlatform());
        assertEquals(AppLovinSdk.VERSION, OxUnityPlugin.getSdkVersion());
    }

    @Test
    public void settingsReachTheSdk() {
        start(0);
        OxUnityPlugin.enableDebug(true);
        OxUnityPlugin.showMediationDebugger();
        OxUnityPlugin.setUserId("player-7");
        OxUnityPlugin.setExtraParameter("test_mode", "1");
        OxUnityPlugin.setMute(true);
        // The game level is stored in the SDK's shared preferences, where it is read back below.
        OxUnityPlugin.setGameLevel(12);
        OxUnityPlugin.setHasUserConsent(true);
        OxUnityPlugin.setIsLogTaEvent(true);
        OxUnityPlugin.setIsLogFirebaseAdImpressionEvent(false);
        OxUnityPlugin.setPangleId("pangle-1");
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        assertTrue(OxUnityPlugin.isAdLogEnabled());
        assertTrue(logs("AppLovinSdk").contains("mediation debugger shown"));
        assertEquals("player-7", sdk.getUserIdentifier());
        assertEquals("1", sdk.getSettings().getExtraParameters().get("test_mode"));
        assertTrue(sdk.getSettings().isMuted());
        assertEquals(12, activity.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE).getInt("game_level", 0));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(OxUnityPlugin.isLogTaEvent());
        assertFalse(OxUnityPlugin.isLogFirebaseAdImpressionEvent());
    }

    private void interstitialJob(int platform, String adId) {
        start(platform);
        OxUnityPlugin.setInterstitialReloadAfterFailed(adId, false);
        OxUnityPlugin.loadInterstitial(adId, "level_end");
        awaitMessage("OnInterstitialLoadedCallback " + adId);
        assertTrue(OxUnityPlugin.isInterstitialReady(adId));
        OxUnityPlugin.setInterstitialExtraParametersForMax(adId, "key", "value");
        OxUnityPlugin.showInterstitial(adId, "level_end");
        // Showing goes through FullScreenAdHelperActivity, so the show is confirmed by the started
        // intent before the close arrives.
        assertEquals(FullScreenAdHelperActivity.class.getName(), nextStartedActivity());
        awaitMessage("OnInterstitialClosedCallback " + adId);
        // Displayed is checked only after the close, since both have been sent by then.
        assertTrue(messages().contains("OnInterstitialDisplayedCallback " + adId));
        // The close report may still be pending when Unity's close message is seen, so it is
        // awaited; the show and revenue reports are checked once it is there.
        await(() -> reported("Ad_Close", "placement=level_end"));
        assertTrue(reported("Ad_Show", "placement=level_end"));
        assertTrue(reported("Ad_Revenue", "placement=level_end"));
        OxUnityPlugin.destroyInterstitial(adId);
        assertFalse(OxUnityPlugin.isInterstitialReady(adId));
        OxUnityPlugin.loadInterstitial(" ", "level_end");
        // The failure is read with message, which finds it by type, because the blank id does not
        // match adId.
        awaitMessage("OnInterstitialLoadFailedCallback");
        assertEquals("Invalid ad unit id", message("OnInterstitialLoadFailedCallback").optString("error"));
    }

    @Test
    public void maxInterstitialLoadsShowsAndCloses() {
        interstitialJob(0, "inter-a");
    }

    @Test
    public void adMobInterstitialLoadsShowsAndCloses() {
        interstitialJob(1, "admob-inter");
    }

    private void rewardedJob(int platform, String adId) {
        start(platform);
        OxUnityPlugin.setRVReloadAfterFailed(adId, false);
        OxUnityPlugin.loadRv(adId, "shop");
        awaitMessage("OnRvLoadedCallback " + adId);
        assertTrue(OxUnityPlugin.isRvReady(adId));
        OxUnityPlugin.setRewardedExtraParametersForMax(adId, "key", "value");
        OxUnityPlugin.showRv(adId, "shop");
        awaitMessage("OnRvClosedCallback " + adId);
        assertTrue(messages().contains("OnRvDisplayedCallback " + adId));
        await(() -> reported("Ad_Close", "placement=shop"));
        assertTrue(reported("Ad_GottenCredit", "placement=shop"));
        JSONObject reward = message("OnRvRewardedCallback");
        // The reward sent to Unity carries MaxReward's default label and amount, on the AdMob
        // platform as well as on MAX.
        assertEquals(MaxReward.DEFAULT_LABEL, reward.optString("reward_label"));
        assertEquals(MaxReward.DEFAULT_AMOUNT, reward.optInt("reward_amount"));
        OxUnityPlugin.destroyRv(adId);
        assertFalse(OxUnityPlugin.isRvReady(adId));
    }

    @Test
    public void maxRewardedLoadsShowsRewardsAndCloses() {
        rewardedJob(0, "rv-a");
    }

    /** MAX keeps one rewarded helper, made for the first ad unit, so a failing id is tried on AdMob. */
    @Test
    public void adMobRewardedLoadsShowsRewardsAndCloses() {
        rewardedJob(1, "admob-rv");
        OxUnityPlugin.loadRv(" ", "shop");
        awaitMessage("OnRvLoadFailedCallback");
    }

    /** The reward reaches Unity before the close even when its delivery is slow (here held until the close is sent). */
    @Test
    public void rewardedMessagesReachUnityInTheOrderSent() {
        start(0);
        OxUnityPlugin.loadRv("rv-a", "shop");
        awaitMessage("OnRvLoadedCallback rv-a");
        CountDownLatch closeSent = new CountDownLatch(1);
        PrintStream out = System.out;
        // Unity messages pass through System.out.println here; the wrapper holds the reward line
        // until the close line has been printed or one second passes, and prints every line
        // unchanged.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line.contains("OnRvClosedCallback")) {
                    closeSent.countDown();
                } else if (line.contains("OnRvRewardedCallback")) {
                    // If both messages come from one sender in order, the close cannot be printed
                    // while the reward waits, so the one-second limit lets the reward go first; if
                    // they were sent apart, the close would overtake it and the order check would
                    // fail.
                    try {
                        closeSent.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                super.println(line);
            }
        });
        try {
            OxUnityPlugin.showRv("rv-a", "shop");
            await(() -> messages().containsAll(List.of("OnRvRewardedCallback rv-a", "OnRvClosedCallback rv-a")));
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing through the
            // wrapper.
            System.setOut(out);
        }
        assertEquals(List.of("OnRvDisplayedCallback rv-a", "OnRvRewardedCallback rv-a", "OnRvClosedCallback rv-a"),
                messages().stream().filter(m -> m.matches("OnRv(Displayed|Rewarded|Closed)Callback rv-a")).collect(Collectors.toList()));
    }

    private void openAdJob(int platform, String adId) {
        start(platform);
        OxUnityPlugin.setOpenAdReloadAfterFailed(adId, false);
        OxUnityPlugin.loadOpenAd(adId, "launch");
        awaitMessage("OnOpenAdLoadedCallback " + adId);
        assertTrue(OxUnityPlugin.isOpenAdReady(adId));
        OxUnityPlugin.setOpenAdExtraParametersForMax(adId, "key", "value");
        OxUnityPlugin.showOpenAd(adId, "launch");
        // As with interstitials, an open ad is shown through FullScreenAdHelperActivity.
        assertEquals(FullScreenAdHelperActivity.class.getName(), nextStartedActivity());
        awaitMessage("OnOpenAdClosedCallback " + adId);
        assertTrue(messages().contains("OnOpenAdDisplayedCallback " + adId));
        await(() -> reported("Ad_Close", "placement=launch"));
        assertTrue(reported("Ad_Show", "placement=launch"));
        OxUnityPlugin.destroyOpenAd(adId);
        assertFalse(OxUnityPlugin.isOpenAdReady(adId));
        OxUnityPlugin.loadOpenAd(" ", "launch");
        awaitMessage("OnOpenAdLoadFailedCallback");
    }

    @Test
    public void maxOpenAdLoadsShowsAndCloses() {
        openAdJob(0, "open-a");
    }

    @Test
    public void adMobOpenAdLoadsShowsAndCloses() {
        openAdJob(1, "admob-open");
    }

    /** What the plug-in last put on the activity's window. */
    private ViewGroup lastOnWindow() {
        // Relies on the plug-in adding each ad container after the root's other children, so the
        // last child is the most recent container.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    /** Loads at the top centre, shows on the window, refreshes, hides and destroys. */
    private void viewAdJob(String kind, int platform, String adId, String refreshLog, String stopped, String started) {
        start(platform);
        boolean banner = kind.equals("Banner");
        if (banner) {
            // Position 2 is the one checked below to end up as top and horizontal-centre gravity
            // on the container.
            OxUnityPlugin.loadBanner(adId, 2, "home");
        } else {
            OxUnityPlugin.loadMRec(adId, 2, "home");
        }
        awaitMessage("On" + kind + "LoadedCallback " + adId);
        assertTrue(banner ? OxUnityPlugin.isBannerReady(adId) : OxUnityPlugin.isMRecReady(adId));
        if (banner) {
            OxUnityPlugin.setBannerExtraParametersForMax(adId, "key", "value");
            OxUnityPlugin.showBanner(adId, "home");
            OxUnityPlugin.enableBannerAutoRefresh(adId, false);
            // Turning auto refresh off must reach the ad view at once, as its log line shows
            // before refresh is turned back on.
            assertTrue(logs(refreshLog).contains(stopped + " " + adId));
            OxUnityPlugin.enableBannerAutoRefresh(adId, true);
        } else {
            OxUnityPlugin.setMRecExtraParametersForMax(adId, "key", "value");
            OxUnityPlugin.showMRec(adId, "home");
            OxUnityPlugin.enableMRecAutoRefresh(adId, false);
            assertTrue(logs(refreshLog).contains(stopped + " " + adId));
            OxUnityPlugin.enableMRecAutoRefresh(adId, true);
        }
        assertTrue(logs(refreshLog).contains(started + " " + adId));
        // The revenue report is matched by ad unit id and awaited, since the show's reports arrive
        // after the call returns.
        await(() -> reported("Ad_Revenue", "adUnitIdentifier=" + adId));
        ViewGroup container = lastOnWindow();
        // The container holds exactly the one ad view.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        if (banner) {
            OxUnityPlugin.hideBanner(adId);
        } else {
            OxUnityPlugin.hideMRec(adId);
        }
        // Hiding only sets the container to GONE; it stays attached until destroy, which removes
        // it from its parent.
        assertEquals(View.GONE, container.getVisibility());
        if (banner) {
            OxUnityPlugin.destroyBanner(adId);
        } else {
            OxUnityPlugin.destroyMRec(adId);
        }
        assertNull(container.getParent());
        assertFalse(banner ? OxUnityPlugin.isBannerReady(adId) : OxUnityPlugin.isMRecReady(adId));
        if (banner) {
            OxUnityPlugin.loadBanner(" ", 0, "home");
        } else {
            OxUnityPlugin.loadMRec(" ", 0, "home");
        }
        awaitMessage("On" + kind + "LoadFailedCallback");
    }

    @Test
    public void maxBannerIsPlacedOnTheWindowHiddenAndRemoved() {
        viewAdJob("Banner", 0, "banner-a", "MaxAdView", "auto refresh stopped", "auto refresh started");
    }

    @Test
    public void adMobBannerIsPlacedOnTheWindowHiddenAndRemoved() {
        viewAdJob("Banner", 1, "admob-banner", "AdView", "paused", "resumed");
    }

    @Test
    public void maxMrecIsPlacedOnTheWindowHiddenAndRemoved() {
        viewAdJob("MRec", 0, "mrec-a", "MaxAdView", "auto refresh stopped", "auto refresh started");
    }

    @Test
    public void adMobMrecIsPlacedOnTheWindowHiddenAndRemoved() {
        viewAdJob("MRec", 1, "admob-mrec", "AdView", "paused", "resumed");
    }

    @Test
    public void aClientLimitIsReportedByTheHelperOfThatUnit() {
        start(0);
        OxUnityPlugin.enableDebug(true);
        // The banner is loaded too, so two helpers exist when the limit is reported; the report
        // names inter-a, so only the interstitial helper may send Ad_Show_Limited.
        OxUnityPlugin.loadBanner("banner-a", 0, "home");
        OxUnityPlugin.loadInterstitial("inter-a", "level_end");
        awaitMessage("OnInterstitialLoadedCallback inter-a");
        OxUnityPlugin.reportShowAdLimitedByClient("frequency_cap", "level_end", "inter-a");
        await(() -> logs("FirebaseAnalytics").stream().anyMatch(line -> line.startsWith("logEvent Ad_Show_Limited")
                && line.contains("reason=frequency_cap") && line.contains("placement=level_end")
                && line.contains("ad_format=interstitial")));
        // No Ad_Show_Limited line names the banner format, so the other helper stayed silent.
        assertFalse(logs("FirebaseAnalytics").stream().anyMatch(line -> line.startsWith("logEvent Ad_Show_Limited")
                && line.contains("ad_format=banner")));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsCheckedAskedForAndDismissed() {
        // The German locale set by the qualifier makes the user subject to GDPR, which both the
        // check result and isSubjectToGDPR report.
        start(0);
        OxUnityPlugin.initConsentManager(0, "https://example.com/privacy");
        awaitMessage("OnConsentCheckResult");
        assertTrue(message("OnConsentCheckResult").optBoolean("isSubjectToGDPR"));
        assertTrue(OxUnityPlugin.isSubjectToGDPR());
        // The first call shows the dialog and returns true; after accepting, consent is stored and
        // a second call returns false.
        assertTrue(OxUnityPlugin.showConsentDialog(false));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Pressing accept both dismisses the dialog, which sends OnConsentDialogDismiss, and
        // stores has_user_consent.
        prompt.findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        awaitMessage("OnConsentDialogDismiss");
        assertTrue(activity.getSharedPreferences("PrilaRen_user_consent", Context.MODE_PRIVATE).getBoolean("has_user_consent", false));
        assertFalse(OxUnityPlugin.showConsentDialog(false));
    }

    @Test
    public void remoteConfigAnswersTheHostsValuesAndItsGdprTool() {
        start(0);
        // The values are typed as a string, a double, an int and a boolean to match the four
        // getters, and adsdk_gdpr_style is the SDK's own key.
        SdkTestSupport.remoteConfig(Map.of("greeting", "hello", "ratio", 0.25, "lives", 3, "sale", true,
                "adsdk_gdpr_style", "UMP"));
        assertEquals("hello", OxUnityPlugin.getRcString("greeting", "none"));
        assertEquals(0.25, OxUnityPlugin.getRcDouble("ratio", 1), 0);
        assertEquals(3, OxUnityPlugin.getRcInt("lives", 0));
        assertTrue(OxUnityPlugin.getRcBool("sale", false));
        // A missing key returns the given default.
        assertEquals("none", OxUnityPlugin.getRcString("missing", "none"));
        // After the fetch is reported complete, adsdk_gdpr_style UMP reads back as GOOGLE_UMP.
        OxUnityPlugin.onRemoteConfigFetchCompleted();
        assertEquals(GDPRTool.GOOGLE_UMP, GdprToolStore.INSTANCE.getTool());
    }

    @Test
    public void eventsAndRevenueReachTheServices() {
        start(0);
        OxUnityPlugin.setAdjustTokens(new OxAdjustTokens.Builder().tokenOfTop10("tok10").build());
        // The day count given by the game is what getDaysSinceInstall returns.
        OxUnityPlugin.setDayCountSinceInstall(3);
        assertEquals(3, AnalyticsEventSender.getDaysSinceInstall());
        OxUnityPlugin.trackEvent("AdLTV_OneDay_Top10Percent", new Bundle());
        // Adjust tracking goes through the token for the top-10 event, tok10.
        await(() -> logs("Adjust").stream().anyMatch(line -> line.startsWith("trackEvent tok10")));
        OxUnityPlugin.loadInterstitial("inter-a", "level_end");
        awaitMessage("OnInterstitialLoadedCallback inter-a");
        OxUnityPlugin.showInterstitial("inter-a", "level_end");
        awaitMessage("OnInterstitialClosedCallback inter-a");
        // The show is counted asynchronously, so the frequency is awaited before the value is
        // read.
        await(() -> OxUnityPlugin.getFrequencyOfEvent(AdEventReporter.FLAG_INTERSTITIAL) == 1);
        // One MAX impression adds 0.002 to the lifetime value.
        assertEquals(0.002, OxUnityPlugin.getLtAdValue(), 1e-9);
    }
}
