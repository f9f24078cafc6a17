/*
 * Robolectric tests of OxAdSdkManager. Starting MAX (platform 0) or AdMob (platform 1) reports
 * completion once per call, and the chosen platform is stored and can come from remote config.
 * Settings reach the underlying SDKs, and the consent prompt follows the device region and, under
 * AdMob, the UMP check. The game level outlives a reset, and starting lets network changes reach
 * listeners. Each test starts from SdkTestSupport.reset and a new activity, and start runs queued
 * work with idle before anything is asserted.
 */
package com.adsdk.android.ads;

import static com.adsdk.SdkTestSupport.idle;
import static com.adsdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.core.LocalSettings;
import com.adsdk.core.NetworkMonitor;
import com.adsdk.core.NetworkChangeListener;
import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.mobilefuse.sdk.MobileFuseSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerTest {
    private Activity activity;
    private OxAdSdkManager manager;
    /**
     * Counts completion callbacks from start; JUnit makes a new test instance per test, so it
     * begins at 0 each time.
     */
    private int completions;

    @Before
    public void setUp() {
        // Runs before getInstance so manager is a new OxAdSdkManager rather than one kept from an
        // earlier test.
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = OxAdSdkManager.getInstance();
    }

    private void start(int platform) {
        manager.initialize(activity, platform, () -> completions++);
        // Lets initialization work queued on the main and background loopers finish before the
        // caller asserts.
        idle();
    }

    @Test
    public void maxStartsAndReportsCompletion() {
        start(0);
        assertEquals(1, completions);
        assertTrue(manager.isSdkInitialized());
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertEquals(AppLovinSdk.VERSION, manager.getSdkVersion());
    }

    @Test
    public void adMobStartsAndReportsCompletion() {
        start(1);
        assertEquals(1, completions);
        assertTrue(manager.isSdkInitialized());
        assertEquals(MobileAds.getVersion().toString(), manager.getSdkVersion());
        // a second start only reports completion
        start(1);
        assertEquals(2, completions);
    }

    @Test
    public void platformIsStoredElseTheDefaultAnswers() {
        manager.setDefaultMediationPlatform(1);
        // Nothing is stored yet, so the default set just above (1) answers; after start(0) the
        // stored 0 wins over that default.
        assertEquals(1, manager.getMediationPlatform(activity));
        start(0);
        assertEquals(0, manager.getMediationPlatform(activity));
        assertThrows(IllegalArgumentException.class, () -> manager.initialize(activity, 2, null));
    }

    @Test
    public void switchingPlatformStoresItForTheNextLaunch() {
        start(0);
        manager.switchMediationPlatform(activity, 1, () -> completions++);
        idle();
        assertEquals(2, completions);
        assertEquals(1, manager.getMediationPlatform(activity));
        // The switch completes again (two completions in all) and stores 1, but does not start
        // Google Mobile Ads during this launch.
        assertFalse(MobileAds.isInitialized());
    }

    @Test
    public void remoteConfigChoosesThePlatform() {
        SdkTestSupport.remoteConfig(Map.of("ad_md_style", 1));
        assertEquals(1, manager.switchMediationPlatformByRemoteConfig(activity, () -> completions++));
        idle();
        assertEquals(1, completions);
        assertEquals(1, manager.getMediationPlatform(activity));
        // An ad_md_style of 1 starts and stores AdMob; a value such as 7 makes the call return 0
        // instead.
        SdkTestSupport.remoteConfig(Map.of("ad_md_style", 7));
        assertEquals(0, manager.switchMediationPlatformByRemoteConfig(activity, null));
    }

    @Test
    public void settingsReachTheSdk() {
        start(0);
        manager.setMute(activity, true);
        manager.setUserId(activity, "player-7");
        manager.setExtraParameter(activity, "test_mode", "1");
        manager.setHasUserConsent(true, activity);
        manager.enableDebug(true);
        manager.showMediationDebugger(activity);
        // Each setting is checked in AppLovin's own state, along with the consent flag kept under
        // PrilaRen_user_consent and the APS and MobileFuse test modes that enableDebug switches
        // on.
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        assertTrue(manager.getMute());
        assertTrue(sdk.getSettings().isMuted());
        assertEquals("player-7", sdk.getUserIdentifier());
        assertEquals("1", sdk.getSettings().getExtraParameters().get("test_mode"));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(activity.getSharedPreferences("PrilaRen_user_consent", Context.MODE_PRIVATE).getBoolean("has_user_consent", false));
        assertTrue(manager.isDebugEnabled());
        assertTrue(sdk.getSettings().isVerboseLoggingEnabled());
        assertTrue(AdRegistration.isTestMode());
        assertTrue(MobileFuseSettings.isTestMode());
        // The debugger being shown is observed through the message logged under the AppLovinSdk
        // tag.
        assertTrue(logs("AppLovinSdk").contains("mediation debugger shown"));
        assertNotNull(manager.getSdkConfiguration());
    }

    @Test
    public void adMobSettingsReachGoogleMobileAds() {
        start(1);
        manager.setMute(activity, true);
        manager.showMediationDebugger(activity);
        assertTrue(MobileAds.isAppMuted());
        assertTrue(logs("MobileAds").contains("ad inspector opened"));
        // Runs the Google UMP consent check; under AdMob in the default region,
        // shouldShowConsentDialog then answers false.
        umpCheck();
        assertFalse(manager.shouldShowConsentDialog());
    }

    private void umpCheck() {
        // The subject callback does nothing, since the outcome is read back through the manager.
        OxConsentManager.getInstance().initialize(activity, GDPRTool.GOOGLE_UMP, "https://example.com/privacy", subject -> { });
        idle();
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void adMobAsksForConsentInTheEeaAfterTheConsentCheck() {
        start(1);
        umpCheck();
        // Under AdMob in an EEA region (Italy here), the answer turns true once the UMP check has
        // run.
        assertTrue(manager.shouldShowConsentDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void maxAsksForConsentInTheEea() {
        start(0);
        // Under MAX, the German EEA region alone gives true, with no UMP check.
        assertTrue(manager.shouldShowConsentDialog());
    }

    @Test
    public void maxAsksNoConsentOutsideTheEea() {
        // Outside the EEA the answer is false both before any start and after start(0).
        assertFalse(manager.shouldShowConsentDialog());
        start(0);
        assertFalse(manager.shouldShowConsentDialog());
    }

    @Test
    public void gameLevelIsKeptAcrossLaunches() {
        start(0);
        manager.setGameLevel(activity, 12);
        SdkTestSupport.reset();
        LocalSettings.getInstance().init(activity);
        // reset dropped the in-memory LocalSettings, so reading 12 after a new init shows the
        // level was written to storage.
        assertEquals(12, LocalSettings.getInstance().getGameLevel());
    }

    @Test
    public void startWatchesTheNetworkForTheHelpers() {
        List<Boolean> changes = new ArrayList<>();
        NetworkChangeListener listener = changes::add;
        NetworkMonitor.getInstance().addListener(listener);
        start(0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The broadcast sent after start reaches the listener added before it; the single entry,
        // true, shows the network was seen as available.
        assertEquals(List.of(true), changes);
    }
}
