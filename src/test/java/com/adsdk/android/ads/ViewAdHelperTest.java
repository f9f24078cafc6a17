/*
 * Exercises the banner, MREC and native ad helpers against a Robolectric activity whose content
 * view is one FrameLayout container. Each test resets SDK state in setUp. A builder (banner, mrec
 * or nativeAd) then initializes the SDK manager for a platform index, registers an app callback
 * that records reports as name:format, and attaches a listener that appends short event strings.
 * Platform 0 yields the MAX helpers and platform 1 the AdMob ones, as the instanceof checks
 * assert. Ad-unit ids are passed as one comma-separated string, so a blank first entry makes a
 * helper fall through to the next id.
 */
package com.adsdk.android.ads;

import static com.adsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.MaxBannerAdHelper;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.nativead.AdmobNativeAdHelper;
import com.adsdk.android.ads.nativead.MaxNativeAdHelper;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.prilaren.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

/** Banner (J6), MREC (J7) and native ads (J12): the ads shown inside the app's own view. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdHelperTest {
    /**
     * Listener callbacks in arrival order; a copy-on-write list, so a test can read it while
     * callbacks append.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Reports from the app callback, each stored as name:format, so one contains check matches
     * both the event and the format.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        // setup() moves the activity through create, start and resume before the container is
        // attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Called first by every builder, so the manager holds the activity and platform and the
     * reporting callback is registered before any helper is created.
     */
    private void start(int platform) {
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        OxAdSdkManager.getInstance().enableDebug(true);
        SdkTestSupport.appCallback(0, null, (name, params) -> {
            // The format comes from ad_format, falling back to adformat; a revenue report with
            // ad_format NATIVE becomes Ad_Revenue:NATIVE, the string showsHeadlineAndBody waits
            // for.
            String format = params.getString("ad_format", params.getString("adformat"));
            reported.add(name + ":" + format);
        });
        SdkTestSupport.idle();
    }

    /**
     * Builds a banner helper whose listener tags each callback, so tests compare whole sequences:
     * an expand then a collapse gives [expanded, collapsed].
     */
    private OxBannerAdHelper banner(int platform, String ids) {
        start(platform);
        OxBannerAdHelper helper = OxBannerAdHelper.createAd(activity, ids);
        helper.setAdListener(new BannerAdListener() {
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
            public void onAdExpanded() {
                events.add("expanded");
            }

            @Override
            public void onAdCollapsed() {
                events.add("collapsed");
            }
        });
        return helper;
    }

    /**
     * Same pattern as banner, but the MREC listener has no expand or collapse, so only loaded,
     * failed and displayed are recorded.
     */
    private OxMrecAdHelper mrec(int platform, String ids) {
        start(platform);
        OxMrecAdHelper helper = OxMrecAdHelper.createAd(activity, ids);
        helper.setAdListener(new MrecAdListener() {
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
        });
        return helper;
    }

    /**
     * Native helpers also take a ViewBinder naming the layout and the view ids the icon, title,
     * body and action are bound into; showsHeadlineAndBody later looks up the headline and body
     * inside container by these same ids.
     */
    private OxNativeAdHelper nativeAd(int platform, String ids) {
        start(platform);
        OxNativeAdHelper helper = OxNativeAdHelper.createAd(activity, ids);
        helper.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String error) {
                events.add("failed " + error);
            }
        });
        helper.setViewBinder(new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_banner_ad)
                .setIconId(R.id.ad_icon)
                .setTitleId(R.id.ad_headline)
                .setBodyId(R.id.ad_body)
                .setActionId(R.id.ad_action)
                .build());
        return helper;
    }

    /**
     * Returns the newest entry; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private static String last(List<String> logs) {
        return logs.get(logs.size() - 1);
    }

    /**
     * Runs the native lifecycle in a fixed order: load, wait for loaded, show into container,
     * check the bound text, wait for the revenue report, hide, destroy. The format argument
     * differs by platform, NATIVE for MAX and native for AdMob, because each reports its own
     * spelling.
     */
    private void showsHeadlineAndBody(OxNativeAdHelper helper, String body, String format) {
        helper.loadAd();
        await(() -> events.contains("loaded"));
        helper.showAd(container);
        TextView headline = container.findViewById(R.id.ad_headline);
        assertEquals("Ad native-a", headline.getText().toString());
        assertEquals(body, ((TextView) container.findViewById(R.id.ad_body)).getText().toString());
        await(() -> reported.contains("Ad_Revenue:" + format));
        helper.hideAd();
        // hideAd leaves the ad view as the container's first child and sets it GONE, so
        // getChildAt(0) still finds it.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        helper.destroyAd();
        assertFalse(helper.isReady());
    }

    @Test
    public void maxNativeAdShowsItsHeadlineAndBody() {
        OxNativeAdHelper helper = nativeAd(0, "native-a");
        assertTrue(helper instanceof MaxNativeAdHelper);
        // The expected body text differs between platforms, so each test passes its own.
        showsHeadlineAndBody(helper, "Sponsored by AppLovin", "NATIVE");
    }

    @Test
    public void adMobNativeAdShowsItsHeadlineAndBody() {
        OxNativeAdHelper helper = nativeAd(1, "native-a");
        assertTrue(helper instanceof AdmobNativeAdHelper);
        showsHeadlineAndBody(helper, "Body of ad native-a", "native");
    }

    @Test
    public void aNativeAdFallsBackToItsNextIdOnBothPlatforms() {
        // Runs the same check for platform 0 then 1; events is cleared each pass so the assertion
        // sees only that platform's callbacks.
        for (int platform = 0; platform < 2; platform++) {
            events.clear();
            // " ,native-a" splits into a blank id and native-a; the blank id's failure never
            // reaches the listener, so events holds only loaded.
            nativeAd(platform, " ,native-a").loadAd();
            await(() -> events.contains("loaded"));
            assertEquals(List.of("loaded"), events);
        }
    }

    @Test
    public void anEmptyIdFailsToLoadOnBothPlatforms() {
        for (int platform = 0; platform < 2; platform++) {
            events.clear();
            // A lone blank id leaves nothing to fall back to, so the banner and the MREC each
            // report the invalid-id error and the test waits for both.
            banner(platform, " ").loadAd("home");
            mrec(platform, " ").loadAd("home");
            await(() -> events.size() == 2);
            assertEquals(List.of("failed Invalid ad unit id", "failed Invalid ad unit id"), events);
        }
    }

    @Test
    public void aFailedIdsViewIsDestroyedWhenTheNextIdLoads() {
        for (int platform = 0; platform < 2; platform++) {
            events.clear();
            banner(platform, " ,banner-b").loadAd("home");
            mrec(platform, " ,mrec-b").loadAd("home");
            // Waits per platform for two loaded events, one from the banner and one from the MREC.
            await(() -> events.stream().filter("loaded"::equals).count() == 2);
        }
        for (String view : List.of("MaxAdView", "AdView")) {
            // Four blank ids fail across the loop; the test expects two "destroyed " log lines for
            // each of the two view classes.
            assertEquals(2, SdkTestSupport.logs(view).stream().filter("destroyed "::equals).count());
        }
    }

    @Test
    public void maxBannerFailingEveryIdShowsTheNativeBannerOfRemoteConfig() {
        // Remote config names the native unit the MAX banner falls back to once every id in its
        // own list has failed.
        SdkTestSupport.remoteConfig(Map.of("adsdk_native_banner_id", "native-banner"));
        OxBannerAdHelper helper = banner(0, " ");
        helper.loadAd("home");
        helper.showAd(container, "home");
        await(() -> container.findViewById(R.id.ad_headline) != null);
        // The banner's own failure still reaches the listener and the banner stays not ready,
        // while the container holds only the native view.
        assertEquals(List.of("failed Invalid ad unit id"), events);
        assertFalse(helper.isReady());
        assertEquals(1, container.getChildCount());
        assertEquals("Ad native-banner", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void maxBannerLoadingAfterTheNativeFallbackTakesTheSlotBack() {
        // With this fallback id the native helper is an AdmobNativeAdHelper even though the
        // platform is MAX.
        SdkTestSupport.remoteConfig(Map.of("adsdk_native_banner_id", "ca-app-pub-1/2"));
        MaxBannerAdHelper helper = (MaxBannerAdHelper) banner(0, " ,banner-b");
        helper.loadAd("home");
        helper.showAd(container, "home");
        // banner-b loads after the blank id fails; by then the native fallback was already
        // requested, as the Ad_Show_Request:native report shows.
        await(() -> helper.isReady());
        assertTrue(reported.contains("Ad_Show_Request:native"));
        assertTrue(helper.nativeAdHelper instanceof AdmobNativeAdHelper);
        // Once the banner is ready its MaxAdView takes the container's only slot from the native
        // view.
        assertEquals(1, container.getChildCount());
        assertSame(helper.maxAdView, container.getChildAt(0));
    }

    @Test
    public void bannerExpandAndCollapseReachTheApp() {
        MaxBannerAdHelper helper = (MaxBannerAdHelper) banner(0, "banner-a");
        MaxAd ad = new MaxAd("banner-a", MaxAdFormat.BANNER, null);
        // Drives the helper's MAX listener directly, without loading, to check that expand and
        // collapse reach the app in order.
        helper.maxAdListener.onAdExpanded(ad);
        helper.maxAdListener.onAdCollapsed(ad);
        assertEquals(List.of("expanded", "collapsed"), events);
    }
}
