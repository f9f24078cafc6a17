/*
 * Helpers for Robolectric tests of the SDK. reset nulls the listed static singleton fields, clears
 * two initialized flags, empties two static maps and replaces remote-config defaults, so a test
 * starts without objects bound to an earlier application. appCallback and remoteConfig feed the
 * SDK its inputs. idle and await drive the main looper and the SDK's background handler.
 * loadResults and logs collect outcomes for assertions.
 */
package com.adsdk;

import android.os.Bundle;
import android.os.Looper;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.core.BaseAdRequest;
import com.adsdk.core.MainThreadProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state across tests while it gives each test a new application: this
 * clears the singletons that hold the old one, and reads what the stand-ins logged.
 */
public final class SdkTestSupport {
    /**
     * Pairs of class name and field name, each set to null by reset; a field that is not static is
     * reached through its class's own singleton, as set does.
     */
    private static final String[][] SINGLETONS = {
            {"com.adsdk.android.ads.OxAdSdkManager", "instance"},
            {"com.adsdk.core.LocalSettings", "instance"},
            {"com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager", "instance"},
            {"com.adsdk.oxadjustplugin.OxAdjustPreferenceManager", "instance"},
            {"com.adsdk.core.NetworkMonitor", "instance"},
            {"com.adsdk.core.ConsentManager", "instance"},
            {"com.adsdk.oxdiscoveryplugin.OxRevenueEventManager", "instance"},
            {"com.prilaren.oxforunity.OxUnityAdManager", "instance"},
            {"com.adsdk.core.MaxSdkAdapter", "context"},
            {"com.adsdk.oxtaplugin.OxTAPlugin", "taSdkInstance"},
            {"com.prilaren.firebase.plugin.OxFirebasePlugin", "firebaseId"},
            {"com.adsdk.android.ads.rewarded.MaxRewardedAdHelper", "instance"},
            {"com.adsdk.android.ads.interstitial.OxNativeInterstitialActivity", "nativeAd"},
            {"com.applovin.sdk.AppLovinSdk", "instance"},
            {"com.google.firebase.analytics.FirebaseAnalytics", "instance"},
            {"com.google.android.ump.UserMessagingPlatform", "consentInformation"},
    };

    private SdkTestSupport() {
    }

    /**
     * Call in setup before any SDK getInstance, so the next getInstance builds new objects for
     * this test's application.
     */
    public static void reset() {
        for (String[] singleton : SINGLETONS) {
            set(singleton[0], singleton[1], null);
        }
        set("com.adsdk.core.AdInitializer", "initialized", false);
        set("com.google.android.gms.ads.MobileAds", "initialized", false);
        // Emptied in place rather than replaced. Unlike set, a class missing here fails the test,
        // since ClassNotFoundException is a ReflectiveOperationException.
        clear("com.adsdk.core.AdEventTracker", "frequencies");
        clear("com.adsdk.android.ads.interstitial.OxInterstitialAdHelper", "mAdHelpers");
        // Empty defaults, so values an earlier test gave through remoteConfig no longer apply.
        remoteConfig(new HashMap<>());
    }

    private static void clear(String className, String mapName) {
        try {
            Field map = Class.forName(className).getDeclaredField(mapName);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Static fields are written directly. For an instance field, the owner is read from a static
     * field named instance in com.adsdk.core classes, or INSTANCE, a Kotlin object's, elsewhere.
     * For example, a non-static MaxSdkAdapter.context would be reached through
     * MaxSdkAdapter.instance. A class absent from the classpath is skipped; any other reflection
     * failure fails the test.
     */
    private static void set(String className, String fieldName, Object value) {
        try {
            Class<?> type = Class.forName(className);
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object owner = null;
            if (!Modifier.isStatic(field.getModifiers())) {
                Field instance = type.getDeclaredField(type.getName().startsWith("com.adsdk.core") ? "instance" : "INSTANCE");
                instance.setAccessible(true);
                owner = instance.get(null);
            }
            field.set(owner, value);
        } catch (ClassNotFoundException e) {
            // not in the build yet
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gives the SDK the app's callback: its install age, its Adjust tokens and, when onEvent is
     * given, what it is told of tracked events.
     */
    public static void appCallback(int daysSinceInstall, OxAdjustTokens tokens, BiConsumer<String, Bundle> onEvent) {
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public int getDayCountSinceInstall() {
                return daysSinceInstall;
            }

            @Override
            public OxAdjustTokens getAdjustTokens() {
                return tokens;
            }

            @Override
            public void onTrackEvent(String name, Bundle params) {
                if (onEvent != null) {
                    onEvent.accept(name, params);
                }
            }
        });
    }

    public static void remoteConfig(Map<String, Object> values) {
        // Given as in-app defaults, whose source is VALUE_SOURCE_DEFAULT, so OxAdConfigReader does
        // not treat them as missing.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** Runs what is queued on the main looper and on the SDK's background handler. */
    public static void idle() {
        // Three rounds because work run on one looper can post more to the other; a chain longer
        // than three hops stays queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(MainThreadProvider.getInstance().getBackgroundHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the SDK's worker threads and the main looper run, the main clock advancing in small
     * steps, until the condition holds; fails after five seconds.
     */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline, because the main looper's clock is advanced by this loop and cannot
        // measure the wait.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // Moves the main clock 50 ms so delayed posts fall due; the sleep then gives the SDK's
            // own threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last round so work posted alongside the change that met the condition has also run.
        idle();
    }

    /** A load listener that adds "<ad unit id> loaded" or "<ad unit id> <error>" to results. */
    public static BaseAdRequest.AdLoadListener loadResults(List<String> results) {
        return new BaseAdRequest.AdLoadListener() {
            @Override
            public void onAdLoaded(BaseAdRequest request) {
                // For an ad unit id u1 this adds "u1 loaded"; a failure with error "no fill" adds
                // "u1 no fill".
                results.add(request.getAdUnitId() + " loaded");
            }

            @Override
            public void onAdLoadFailed(BaseAdRequest request, String error) {
                results.add(request.getAdUnitId() + " " + error);
            }
        };
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
