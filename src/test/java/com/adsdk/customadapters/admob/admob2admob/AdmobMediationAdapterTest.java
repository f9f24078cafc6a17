/*
 * Checks the AdMob custom-event adapter the way AdMob's mediation layer would call it. Each load
 * gets a configuration whose server parameters carry the ad unit id, plus a load callback that
 * stores the loaded ad and hands back one shared Recorder. The adapter then reports opens,
 * impressions, rewards and closes to that Recorder, so one events list shows each load outcome and
 * every later event in order. Loads and shows post their results to the main looper, which each
 * test idles before reading ads or events.
 */
package com.adsdk.customadapters.admob.admob2admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdmobMediationAdapterTest {
    private final AdmobMediationAdapter adapter = new AdmobMediationAdapter();
    /**
     * Shared by the load callbacks and Recorder, so load results and later ad events interleave in
     * the order they happened.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Recorder recorder = new Recorder();
    /**
     * Loaded ads in load order; loadAll fills it as banner, interstitial, native, rewarded, which
     * the casts by index rely on.
     */
    private final List<Object> ads = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what AdMob's side would receive: the loaded ad, the failure, the ad's events. */
    private class Recorder implements MediationBannerAdCallback, MediationInterstitialAdCallback,
            MediationNativeAdCallback, MediationRewardedAdCallback {
        @Override
        public void reportAdImpression() {
            events.add("impression");
        }

        @Override
        public void reportAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            events.add("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
        }
    }

    /**
     * The callback returned from onSuccess is what the adapter uses for that ad's later events, so
     * every format reports into the same Recorder.
     */
    private <A, C> MediationAdLoadCallback<A, C> loadCallback(C adCallback) {
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A ad) {
                ads.add(ad);
                events.add("loaded");
                return adCallback;
            }

            @Override
            public void onFailure(AdError adError) {
                events.add("failed " + adError.getMessage());
            }
        };
    }

    private Bundle adUnit(String id) {
        // The adapter reads the ad unit id from the "parameter" key of the server parameters.
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", id);
        return serverParameters;
    }

    private void loadAll(String id) {
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, adUnit(id)), loadCallback(recorder));
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, adUnit(id)), loadCallback(recorder));
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, adUnit(id)), loadCallback(recorder));
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, adUnit(id)), loadCallback(recorder));
        // Results are posted to the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializesThenLoadsAndShowsAnInterstitial() {
        adapter.initialize(activity, () -> events.add("initialized"), new ArrayList<>());
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, adUnit("inter-1")), loadCallback(recorder));
        shadowOf(Looper.getMainLooper()).idle();
        ((MediationInterstitialAd) ads.get(0)).showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("initialized", "loaded", "opened", "impression", "closed"), events);
    }

    @Test
    public void everyFormatLoadsItsAdUnit() {
        loadAll("unit-1");
        // the banner's AdView reports its impression after the four loads
        assertEquals(List.of("loaded", "loaded", "loaded", "loaded", "impression"), events);
        assertTrue(((MediationBannerAd) ads.get(0)).getView() instanceof AdView);
        assertTrue(ads.get(1) instanceof MediationInterstitialAd);
        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) ads.get(2);
        // The native mapper's texts are built from the ad unit id, so unit-1 yields these three
        // strings.
        assertEquals(List.of("Ad unit-1", "Body of ad unit-1", "Open"),
                List.of(mapper.getHeadline(), mapper.getBody(), mapper.getCallToAction()));
        assertTrue(mapper.getIcon() != null);
        assertTrue(ads.get(3) instanceof MediationRewardedAd);
    }

    @Test
    public void everyFormatFailsAnEmptyAdUnit() {
        loadAll("");
        // All four formats fail with the same message, and the size check shows nothing else was
        // recorded, not even a banner impression.
        assertEquals(4, events.stream().filter("failed Invalid ad unit id"::equals).count());
        assertEquals(4, events.size());
    }

    @Test
    public void shownRewardedAdReportsTheReward() {
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, adUnit("rv-1")), loadCallback(recorder));
        shadowOf(Looper.getMainLooper()).idle();
        ((MediationRewardedAd) ads.get(0)).showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The reward, 10 coins, is reported between the impression and the close.
        assertEquals(List.of("loaded", "opened", "impression", "reward 10 coins", "closed"), events);
    }

    @Test
    public void adapterVersionFoldsTheSdkVersion() {
        VersionInfo sdk = MobileAds.getVersion();
        com.google.android.gms.ads.mediation.VersionInfo version = adapter.getVersionInfo();
        // "a.b.c" + ".0" splits into four parts: the micro version is c * 100 + 0
        assertEquals(List.of(sdk.getMajorVersion(), sdk.getMinorVersion(), sdk.getMicroVersion() * 100),
                List.of(version.getMajorVersion(), version.getMinorVersion(), version.getMicroVersion()));
    }
}
