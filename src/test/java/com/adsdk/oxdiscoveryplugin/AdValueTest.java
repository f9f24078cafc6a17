/*
 * Follows ad revenue from MAX and AdMob impressions into the lifetime ad value, into the daily
 * value kept by PrefManager, and into the tier events sent when the daily value crosses a
 * remote-config threshold. The de-rDE qualifier makes the reported country DE. setUp registers
 * only an Adjust token for the top-60 tier, with no event listener. Revenue is handled when the
 * impression is logged, so most tests assert without idling the looper.
 */
package com.adsdk.oxdiscoveryplugin;

import static com.adsdk.SdkTestSupport.idle;
import static com.adsdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.core.AdEventReporter;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.google.android.gms.ads.AdValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class AdValueTest {
    private static final String TOP60 = "AdLTV_OneDay_Top60Percent";
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        SdkTestSupport.appCallback(0, new OxAdjustTokens.Builder().tokenOfTop60("tok60").build(), null);
        idle();
    }

    private static void maxImpression() {
        // The event's placement comes from the MaxAd, shop, not from the level_end argument, as
        // the field test below shows.
        AdEventReporter.logMaxImpressionRevenue(new MaxAd("max-unit", MaxAdFormat.REWARDED, "shop"), "level_end");
    }

    private static long count(String tag, String prefix) {
        return logs(tag).stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    public void impressionsRaiseTheLifetimeValueWhichOutlivesTheStores() {
        maxImpression();
        AdEventReporter.logAdmobImpressionRevenue("admob-unit", "rewarded", "AdMobAdapter",
                new AdValue(AdValue.PRECISE, "USD", 3000), "shop");
        // The AdMob value is 3000 micros, 0.003, so the lifetime value is one MAX impression's
        // revenue plus 0.003.
        assertEquals(MaxAd.IMPRESSION_REVENUE + 0.003, OxAdSdkManager.getInstance().getLtAdValue(), 1e-6);
        // The daily value is kept in micros: 0.002 + 0.003 gives 5000, which also pins one MAX
        // impression at 0.002.
        assertEquals(5000, PrefManager.INSTANCE.getIaaValue());
        SdkTestSupport.reset();
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        // The lifetime value is read back after a reset and a fresh initialize, so it is kept
        // outside the state that reset clears.
        assertEquals(MaxAd.IMPRESSION_REVENUE + 0.003, OxAdSdkManager.getInstance().getLtAdValue(), 1e-6);
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("setUserProperty lt_ad_value=0.005")));
    }

    @Test
    public void eachRevenueValueLandsInItsOwnField() {
        maxImpression();
        String event = logs("FirebaseAnalytics").stream().filter(l -> l.startsWith("logEvent Ad_Impression_Revenue")).findFirst().get();
        assertTrue(event, event.contains("placement=shop"));
        assertTrue(event, event.contains("country=DE"));
        assertTrue(event, event.contains("adUnitIdentifier=max-unit"));
        assertTrue(event, event.contains("networkName=AppLovin"));
        assertTrue(event, event.contains("networkPlacement=max-unit_placement"));
        assertTrue(event, event.contains("creativeIdentifier=creative_max-unit"));
        assertTrue(event, event.contains("adformat=REWARDED"));
    }

    @Test
    public void crossingATierThresholdFiresItsEventOnceADay() {
        SdkTestSupport.remoteConfig(Map.of("s_ad_top60percent", 0.003));
        maxImpression();
        // One impression gives 0.002, below the 0.003 threshold, so no event yet.
        assertEquals(0, count("FirebaseAnalytics", "logEvent " + TOP60));
        maxImpression();
        maxImpression();
        idle();
        // After three impressions the value is 0.006; the event fired when 0.004 passed 0.003 and
        // did not fire again at 0.006.
        assertEquals(1, count("FirebaseAnalytics", "logEvent " + TOP60));
        assertEquals(1, count("FacebookAppEvents", "logEvent " + TOP60));
        assertEquals(1, count("Adjust", "trackEvent tok60"));
        // dailyLevel reads 1 after the one crossing.
        assertEquals(1, KeywordsAndUserPropertiesManager.getInstance().dailyLevel);
    }

    @Test
    public void aNewDayRestartsTheDailyValueAndItsTiers() {
        SdkTestSupport.remoteConfig(Map.of("s_ad_top60percent", 0.001));
        maxImpression();
        assertEquals(1, count("FirebaseAnalytics", "logEvent " + TOP60));
        // Moving the last impression time two days back makes the next impression start a new day.
        PrefManager.INSTANCE.setIaaLastTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        maxImpression();
        // The new day's value holds only this impression, 2000 micros, and the tier event fires
        // again.
        assertEquals(2000, PrefManager.INSTANCE.getIaaValue());
        assertEquals(2, count("FirebaseAnalytics", "logEvent " + TOP60));
    }

    @Test
    public void withoutATokenAdjustGetsNoTierEvent() {
        // The tokens are replaced by a set with no top-60 token, so Adjust is skipped while
        // Firebase still gets the event.
        SdkTestSupport.appCallback(0, new OxAdjustTokens.Builder().build(), null);
        SdkTestSupport.remoteConfig(Map.of("s_ad_top60percent", 0.001));
        maxImpression();
        assertEquals(1, count("FirebaseAnalytics", "logEvent " + TOP60));
        assertEquals(0, count("Adjust", "trackEvent"));
    }
}
