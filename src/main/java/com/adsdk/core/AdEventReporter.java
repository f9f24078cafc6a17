/*
 * Builds analytics events for ad requests, loads, shows, clicks, closes and impression revenue,
 * and passes each one through a single gate before sending it. Every log method fills a Bundle
 * through one of the fields overloads and then calls report. report asks isAllowed whether the
 * remote event level and the format's banned flag let the event through, and only then does
 * AnalyticsEventSender receive it. The post methods wrap their arguments in a task object whose
 * run calls the matching log method on the background handler, so the gate is checked when the
 * task runs, not when the caller posts it. The revenue methods also update the lifetime ad value,
 * a user property and the discovery tracker.
 */
package com.adsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.OxDiscoveryEventTracker;
import com.adsdk.android.ads.events.OxFirebaseCrashlyticsManager;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.oxdiscoveryplugin.OxAdValueUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;

/**
 * The SDK's ad events. Each event's fields go into a Bundle sent through AnalyticsEventSender,
 * when the event level reaches the event's level and the format's events are not banned. The post
 * methods hand the report to the background handler, where the log method of the same event runs.
 */
public class AdEventReporter {
    /** Format flags, for the remote banned mask and for AdEventTracker's frequencies. */
    public static final int FLAG_BANNER = 1;
    /**
     * The values double from 1 to 32, one bit per format, so a mask with several banned formats
     * keeps them apart. 0 is not a flag; formatFlag returns it for a format it does not know.
     */
    public static final int FLAG_MREC = 2;
    public static final int FLAG_INTERSTITIAL = 4;
    public static final int FLAG_REWARDED = 8;
    public static final int FLAG_NATIVE = 16;
    public static final int FLAG_OPEN_ADS = 32;

    /** Revenue events go out at every event level; the others need at least their level. */
    static final int LEVEL_REVENUE = 0;
    /**
     * A level passes when OxRemoteConfigHelper.getEventLevel() is at least that level. With a
     * remote level of 1, revenue (0) and ad (1) events go out, while adapter (2) and detail (3)
     * events are dropped.
     */
    static final int LEVEL_AD = 1;
    static final int LEVEL_ADAPTER = 2;
    static final int LEVEL_DETAIL = 3;

    /**
     * Both the lowercase labels and the upper-case ones are accepted: "INTER" and "interstitial"
     * both give 4. Null or any label not listed gives 0, and isAllowed reads 0 as "skip the banned
     * check".
     */
    static int formatFlag(String adFormat) {
        if (adFormat == null) {
            return 0;
        }
        switch (adFormat) {
            case "banner":
            case "BANNER":
                return FLAG_BANNER;
            case "mrec":
            case "MREC":
                return FLAG_MREC;
            case "interstitial":
            case "INTER":
                return FLAG_INTERSTITIAL;
            case "rewarded":
            case "REWARDED":
                return FLAG_REWARDED;
            case "native":
            case "NATIVE":
                return FLAG_NATIVE;
            // All three labels here give FLAG_OPEN_ADS, so a caller passing any one of them is
            // gated by the open-ads ban.
            case "opneAds":
            case "openAds":
            case "APPOPEN":
                return FLAG_OPEN_ADS;
            default:
                return 0;
        }
    }

    static boolean isAllowed(int level, String adFormat) {
        // The level is checked first, so an event above the remote level is dropped before its
        // format is even mapped.
        if (OxRemoteConfigHelper.getEventLevel() < level) {
            return false;
        }
        int flag = formatFlag(adFormat);
        // Flag 0 (a null or unlisted format) bypasses isEventsBanned entirely, so such events are
        // gated by level alone. A known format passes only when its own bit is not banned.
        return flag == 0 || !OxRemoteConfigHelper.isEventsBanned(flag);
    }

    /**
     * When the event is not allowed, the Bundle is simply dropped and nothing is logged or
     * returned. Callers cannot tell whether an event went out.
     */
    static void report(String eventName, int level, String adFormat, Bundle params) {
        if (isAllowed(level, adFormat)) {
            AnalyticsEventSender.send(eventName, params);
        }
    }

    /**
     * These are the base fields of every helper and unit event. Null arguments are stored as null
     * entries under their keys rather than skipped.
     */
    static Bundle fields(String adFormat, String adUnitId, String placement) {
        Bundle params = new Bundle();
        params.putString("ad_format", adFormat);
        params.putString("ad_unit_id", adUnitId);
        params.putString("placement", placement);
        return params;
    }

    /** The fields of a served ad: its size, network, waterfall, responses, latency and creative. */
    static Bundle fields(String adFormat, String adUnitId, String placement, String adSize, String network,
                         String waterfall, int networkCount, long latency, String creativeId) {
        // Builds on the three base fields. The click, credit and show-failed events pass -1 as
        // latency, so a latency of -1 marks those events.
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("ad_size", adSize);
        params.putString("network", network);
        params.putString("waterfall", waterfall);
        params.putInt("network_count", networkCount);
        params.putLong("latency", latency);
        params.putString("creative_id", creativeId);
        return params;
    }

    static void postToBackground(Runnable task) {
        // The task runs later on the handler's thread, in the order it was posted, and the caller
        // returns at once. So the event level and bans in force at run time decide, and an
        // exception inside the task does not reach the caller.
        MainThreadProvider.getInstance().getBackgroundHandler().post(task);
    }

    public static void logEventIfAllowed(String eventName, Bundle params) {
        // This is the generic entry for events outside the typed methods. A null Bundle becomes an
        // empty one, the level is LEVEL_AD, and the null format means no banned-format check.
        report(eventName, LEVEL_AD, null, params == null ? new Bundle() : params);
    }

    // ---------------- the helpers' events ----------------

    public static void logAdRequest(String adFormat, String adUnitIds, String placement, long tag) {
        // layers is sent as -1, which sets these requests apart from logAdRequestWithChannel calls
        // that pass a real layer count.
        logAdRequestWithChannel(adFormat, adUnitIds, placement, -1, tag);
    }

    public static void logAdRequestWithChannel(String adFormat, String adUnitIds, String placement, int layers, long tag) {
        // adUnitIds is stored under the same ad_unit_id key that other events use for a single id.
        Bundle params = fields(adFormat, adUnitIds, placement);
        params.putInt("layers", layers);
        params.putLong("tag", tag);
        report("Ad_Request", LEVEL_AD, adFormat, params);
    }

    public static void logAdFailed(String adFormat, String adUnitId, String placement, String error, long duration, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("error", error);
        params.putLong("duration", duration);
        params.putLong("tag", tag);
        report("Ad_Failed", LEVEL_AD, adFormat, params);
    }

    public static void logAdShowing(String adFormat, String adUnitId, String placement, String network, String creativeId, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("network", network);
        params.putString("creative_id", creativeId);
        params.putLong("tag", tag);
        report("Ad_Show_Request", LEVEL_AD, adFormat, params);
    }

    public static void logAdShowLimited(String adFormat, String adUnitId, String placement, String reason,
                                        long sinceLastShowFailed, boolean ready, long tag, String errorCode) {
        // The reason and error_code strings are stored as given. ready and since_last_show_failed
        // record the helper's state at the moment the show was refused.
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("reason", reason);
        params.putLong("since_last_show_failed", sinceLastShowFailed);
        params.putBoolean("ready", ready);
        params.putLong("tag", tag);
        params.putString("error_code", errorCode);
        report("Ad_Show_Limited", LEVEL_AD, adFormat, params);
    }

    /**
     * The client's check before a show: the status the client saw and the helper's own state.
     */
    public static void logAdShow(String adFormat, String adUnitId, String placement, String clientStatus, String adStatus,
                                 String errorCode, boolean isLoadFailRetry, long sinceLastShowFailed, boolean ready,
                                 long tag, String lastErrorCode) {
        // error_code and last_error_code come from separate arguments, and neither is compared
        // with the other here.
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("client_status", clientStatus);
        params.putString("ad_status", adStatus);
        params.putString("error_code", errorCode);
        params.putBoolean("load_fail_retry", isLoadFailRetry);
        params.putLong("since_last_show_failed", sinceLastShowFailed);
        params.putBoolean("ready", ready);
        params.putLong("tag", tag);
        params.putString("last_error_code", lastErrorCode);
        report("Ad_Client_Show", LEVEL_AD, adFormat, params);
    }

    public static void logAdClick(String adFormat, String adUnitId, String placement, String adSize, String network,
                                  String waterfall, int networkCount, String creativeId, double revenue, long tag) {
        // Clicks take no latency argument, so -1 fills the latency field.
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_Click", LEVEL_AD, adFormat, params);
    }

    public static void logAdGottenCredit(String adFormat, String adUnitId, String placement, String adSize, String network,
                                         String waterfall, int networkCount, String creativeId, double revenue, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_GottenCredit", LEVEL_AD, adFormat, params);
    }

    public static void logAdShowFailed(String adFormat, String adUnitId, String placement, String adSize, String network,
                                       String waterfall, int networkCount, String creativeId, String error, long duration, long tag) {
        // error and duration are added after the served-ad fields. latency is -1, as it is for
        // clicks.
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putString("error", error);
        params.putLong("duration", duration);
        params.putLong("tag", tag);
        report("Ad_Show_Failed", LEVEL_AD, adFormat, params);
    }

    public static void logMemoryLimited(String adFormat, String adUnitId, String placement, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        // Available memory is read when this method runs, on the caller's thread, so it records
        // memory at the moment of reporting.
        params.putLong("available_memory", com.adsdk.android.ads.util.AppUtils.getAvailableMemory());
        params.putLong("tag", tag);
        report("Ad_Memory_Limited", LEVEL_AD, adFormat, params);
    }

    /**
     * A helper callback that did not reach the client, and why.
     */
    public static void logListenerInterrupt(String adFormat, String adUnitId, String placement, String stage, String reason, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("stage", stage);
        params.putString("reason", reason);
        params.putLong("tag", tag);
        // LEVEL_DETAIL means this event is sent only when the remote event level is 3 or more.
        report("Ad_Listener_Interrupt", LEVEL_DETAIL, adFormat, params);
    }

    /** The helper's loaded event. */
    public static void postAdLoaded(String adFormat, String adUnitId, String placement, long duration, String adSize,
                                           String network, String waterfall, int networkCount, long latency,
                                           String creativeId, double revenue, long tag) {
        // The arguments go into AdLoadedTask in the same order as here. The report, including its
        // allowed check, happens only when the background handler runs the task.
        postToBackground(new AdLoadedTask(adFormat, adUnitId, placement, duration, adSize,
                network, waterfall, networkCount, latency, creativeId, revenue, tag));
    }

    static void logAdLoaded(String adFormat, String adUnitId, String placement, long duration, String adSize, String network,
                  String waterfall, int networkCount, long latency, String creativeId, double revenue, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putLong("duration", duration);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_Loaded", LEVEL_AD, adFormat, params);
    }

    /** The helper's displayed event; it also counts the format's frequency. */
    public static void postAdShown(String adFormat, String adUnitId, String placement, String adSize, String network,
                                          String waterfall, int networkCount, long latency, String creativeId,
                                          double revenue, long tag) {
        // The task takes tag right after placement, the order logAdShown declares, unlike this
        // method's own order. Swapping two long or two String arguments would still compile, so
        // keep the three signatures in step.
        postToBackground(new AdShownTask(adFormat, adUnitId, placement, tag, adSize,
                network, waterfall, networkCount, latency, creativeId, revenue));
    }

    static void logAdShown(String adFormat, String adUnitId, String placement, long tag, String adSize, String network,
                  String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        // The frequency is counted before the gate, so a show is counted even when Ad_Show is
        // dropped by level or ban, and an unlisted format is counted under key 0. The count rises
        // when the task runs, not when postAdShown returns.
        AdEventTracker.countEvent(formatFlag(adFormat));
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_Show", LEVEL_AD, adFormat, params);
    }

    /** The helper's closed event. */
    public static void postAdClosed(String adFormat, String adUnitId, String placement, String adSize, String network,
                                          String waterfall, int networkCount, long latency, String creativeId,
                                          double revenue, long showDuration, long tag) {
        // showDuration and tag move ahead of adSize in the task, matching logAdClosed's parameter
        // order.
        postToBackground(new AdClosedTask(adFormat, adUnitId, placement, showDuration, tag,
                adSize, network, waterfall, networkCount, latency, creativeId, revenue));
    }

    static void logAdClosed(String adFormat, String adUnitId, String placement, long showDuration, long tag, String adSize,
                  String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putLong("show_duration", showDuration);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_Close", LEVEL_AD, adFormat, params);
    }

    // ---------------- the mediation units' events ----------------

    public static void logAdAdapterRequest(String adFormat, String adUnitId, String placement, int layers, long tag) {
        // Unit events use LEVEL_ADAPTER, so they need a remote level of 2 or more. A remote level
        // of 1 sends the helper's Ad_Request but not this one.
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putInt("layers", layers);
        params.putLong("tag", tag);
        report("Ad_Adapter_Request", LEVEL_ADAPTER, adFormat, params);
    }

    public static void logAdAdapterFailed(String adFormat, String adUnitId, String placement, String error, long duration, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("error", error);
        params.putLong("duration", duration);
        params.putLong("tag", tag);
        report("Ad_Adapter_Failed", LEVEL_ADAPTER, adFormat, params);
    }

    /** The unit's loaded event. */
    public static void postAdAdapterLoaded(String adFormat, String adUnitId, String placement, long duration, String adSize,
                                        String network, String waterfall, int networkCount, long latency,
                                        String creativeId, double revenue, long tag) {
        postToBackground(new AdAdapterLoadedTask(adFormat, adUnitId, placement, duration, adSize,
                network, waterfall, networkCount, latency, creativeId, revenue, tag));
    }

    static void logAdAdapterLoaded(String adFormat, String adUnitId, String placement, long duration, String adSize, String network,
                  String waterfall, int networkCount, long latency, String creativeId, double revenue, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putLong("duration", duration);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        report("Ad_Adapter_Loaded", LEVEL_ADAPTER, adFormat, params);
    }

    /** The unit's displayed event. */
    public static void postAdAdapterShown(String adFormat, String adUnitId, String placement, String adSize, String network,
                                           String waterfall, int networkCount, long latency, String creativeId,
                                           double revenue, long tag, long loadedTag) {
        // tag and loadedTag are passed ahead of adSize, the order logAdAdapterShown declares.
        postToBackground(new AdAdapterShownTask(adFormat, adUnitId, placement, tag, loadedTag,
                adSize, network, waterfall, networkCount, latency, creativeId, revenue));
    }

    static void logAdAdapterShown(String adFormat, String adUnitId, String placement, long tag, long loadedTag, String adSize,
                  String network, String waterfall, int networkCount, long latency, String creativeId, double revenue) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        // loaded_tag is sent beside tag. The unit's show, click, credit, close and show-failed
        // events all add it; its request, failed and loaded events do not.
        params.putLong("loaded_tag", loadedTag);
        report("Ad_Adapter_Show", LEVEL_ADAPTER, adFormat, params);
    }

    /** The unit's clicked event. */
    public static void postAdAdapterClicked(String adFormat, String adUnitId, String placement, String adSize, String network,
                                   String waterfall, int networkCount, String creativeId, double revenue, long tag,
                                   long loadedTag) {
        // tag goes fourth and loadedTag last, matching logAdAdapterClicked's parameter order.
        postToBackground(new AdAdapterClickedTask(adFormat, adUnitId, placement, tag, adSize,
                network, waterfall, networkCount, creativeId, revenue, loadedTag));
    }

    static void logAdAdapterClicked(String adFormat, String adUnitId, String placement, long tag, String adSize, String network,
                  String waterfall, int networkCount, String creativeId, double revenue, long loadedTag) {
        // As with the helper's click, latency is -1.
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        params.putLong("loaded_tag", loadedTag);
        report("Ad_Adapter_Click", LEVEL_ADAPTER, adFormat, params);
    }

    /** The rewarded unit's reward event. */
    public static void postAdAdapterGottenCredit(String adFormat, String adUnitId, String placement, String adSize, String network,
                                        String waterfall, int networkCount, String creativeId, double revenue, long tag,
                                        long loadedTag) {
        postToBackground(new AdAdapterGottenCreditTask(adFormat, adUnitId, placement, tag, adSize,
                network, waterfall, networkCount, creativeId, revenue, loadedTag));
    }

    static void logAdAdapterGottenCredit(String adFormat, String adUnitId, String placement, long tag, String adSize, String network,
                  String waterfall, int networkCount, String creativeId, double revenue, long loadedTag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        params.putLong("loaded_tag", loadedTag);
        report("Ad_Adapter_GottenCredit", LEVEL_ADAPTER, adFormat, params);
    }

    /** The unit's hidden event. */
    public static void postAdAdapterClose(String adFormat, String adUnitId, String placement, String adSize, String network,
                                          String waterfall, int networkCount, long latency, String creativeId,
                                          double revenue, long showDuration, long tag, long loadedTag) {
        // showDuration goes ahead of adSize, and tag and loadedTag go last, matching
        // logAdAdapterClose.
        postToBackground(new AdAdapterCloseTask(adFormat, adUnitId, placement, showDuration, adSize,
                network, waterfall, networkCount, latency, creativeId, revenue, tag, loadedTag));
    }

    static void logAdAdapterClose(String adFormat, String adUnitId, String placement, long showDuration, String adSize, String network,
                  String waterfall, int networkCount, long latency, String creativeId, double revenue, long tag,
                  long loadedTag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, latency, creativeId);
        params.putLong("show_duration", showDuration);
        params.putDouble("revenue", revenue);
        params.putLong("tag", tag);
        params.putLong("loaded_tag", loadedTag);
        report("Ad_Adapter_Close", LEVEL_ADAPTER, adFormat, params);
    }

    /** The unit's display-failed event. */
    public static void postAdAdapterShowFailed(String adFormat, String adUnitId, String placement, String adSize, String network,
                                        String waterfall, int networkCount, String creativeId, String error, long duration,
                                        long tag, long loadedTag) {
        // duration goes ahead of adSize, and error follows creativeId, matching
        // logAdAdapterShowFailed's parameter order.
        postToBackground(new AdAdapterShowFailedTask(adFormat, adUnitId, placement, duration, adSize,
                network, waterfall, networkCount, creativeId, error, tag, loadedTag));
    }

    static void logAdAdapterShowFailed(String adFormat, String adUnitId, String placement, long duration, String adSize, String network,
                  String waterfall, int networkCount, String creativeId, String error, long tag, long loadedTag) {
        Bundle params = fields(adFormat, adUnitId, placement, adSize, network, waterfall, networkCount, -1, creativeId);
        params.putString("error", error);
        params.putLong("duration", duration);
        params.putLong("tag", tag);
        params.putLong("loaded_tag", loadedTag);
        report("Ad_Adapter_Show_Failed", LEVEL_ADAPTER, adFormat, params);
    }

    /**
     * Aps events are LEVEL_DETAIL and carry only the base fields plus their own.
     */
    public static void logApsRequest(String adFormat, String adUnitId, String placement, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putLong("tag", tag);
        report("Aps_Request", LEVEL_DETAIL, adFormat, params);
    }

    /**
     * error and result are separate strings, and neither is checked here.
     */
    public static void logApsFinish(String adFormat, String adUnitId, String placement, String error, long duration,
                                    String result, long tag) {
        Bundle params = fields(adFormat, adUnitId, placement);
        params.putString("error", error);
        params.putLong("duration", duration);
        params.putString("result", result);
        params.putLong("tag", tag);
        report("Aps_Finish", LEVEL_DETAIL, adFormat, params);
    }

    // ---------------- impression revenue ----------------

    /**
     * A MAX impression's revenue, in USD.
     */
    public static void logMaxImpressionRevenue(MaxAd ad, String placement) {
        // Without a context from the manager, country stays null instead of AppLovinSdk being
        // asked for it.
        Context context = OxAdSdkManager.getInstance().getContext();
        String country = context == null ? null : AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();
        // The MAX format label decides the ban check through formatFlag. A label not listed there
        // is sent with no ban check.
        String adFormat = ad.getFormat().getLabel();
        Bundle params = new Bundle();
        params.putString(OxAdValueUtils.PARAM_KEY_AD_PLATFORM, OxAdValueUtils.AD_PLATFORM_MAX);
        params.putString(OxAdValueUtils.PARAM_KEY_AD_UNIT_IDENTIFIER, ad.getAdUnitId());
        params.putString(OxAdValueUtils.PARAM_KEY_ADFORMAT, adFormat);
        params.putString(OxAdValueUtils.PARAM_KEY_NETWORK_NAME, ad.getNetworkName());
        params.putString(OxAdValueUtils.PARAM_KEY_NETWORK_PLACEMENT, ad.getNetworkPlacement());
        params.putString(OxAdValueUtils.PARAM_KEY_CREATIVE_IDENTIFIER, ad.getCreativeId());
        params.putString(OxAdValueUtils.PARAM_KEY_PLACEMENT, placement);
        params.putString(OxAdValueUtils.PARAM_KEY_PRECISION_TYPE, ad.getRevenuePrecision());
        params.putString(OxAdValueUtils.PARAM_KEY_COUNTRY, country);
        // Revenue is MAX's value as given, with no unit conversion, unlike the AdMob path.
        params.putDouble(OxAdValueUtils.PARAM_KEY_REVENUE, ad.getRevenue());
        // reportRevenue runs first, so Ad_Revenue, the optional Firebase event and the
        // lifetime-value update all happen before the discovery tracker is called.
        reportRevenue(adFormat, ad.getAdUnitId(), ad.getRevenue(), params);
        // The tracker gets its own argument list: both the caller's placement and the MAX ad's
        // getPlacement(), plus coreLevel().
        OxDiscoveryEventTracker.getInstance().logMaxImpressionRevenue(placement, ad.getRevenue(), country, ad.getAdUnitId(),
                ad.getNetworkName(), ad.getNetworkPlacement(), ad.getCreativeId(), ad.getPlacement(), adFormat, coreLevel());
    }

    /**
     * An AdMob paid event; AdMob reports micros of the currency in adValue.
     */
    public static void logAdmobImpressionRevenue(String adUnitId, String adFormat, String network, AdValue adValue, String placement) {
        // The micros are divided by OxAdValueUtils.AD_UNIT_VALUE. This converted revenue goes into
        // the Bundle and the lifetime value, while the discovery tracker below receives the raw
        // micros.
        double revenue = adValue.getValueMicros() / OxAdValueUtils.AD_UNIT_VALUE;
        Bundle params = new Bundle();
        params.putString(OxAdValueUtils.PARAM_KEY_AD_PLATFORM, OxAdValueUtils.AD_PLATFORM_ADMOB);
        params.putString(OxAdValueUtils.PARAM_KEY_AD_UNIT_IDENTIFIER, adUnitId);
        params.putString(OxAdValueUtils.PARAM_KEY_ADFORMAT, adFormat);
        params.putString(OxAdValueUtils.PARAM_KEY_NETWORK_NAME, network);
        params.putString(OxAdValueUtils.PARAM_KEY_PLACEMENT, placement);
        // AdValue's precision type is an int, stored here as its decimal string. Currency is added
        // only on this path; country only on the MAX path.
        params.putString(OxAdValueUtils.PARAM_KEY_PRECISION_TYPE, String.valueOf(adValue.getPrecisionType()));
        params.putString(OxAdValueUtils.PARAM_KEY_CURRENCY, adValue.getCurrencyCode());
        params.putDouble(OxAdValueUtils.PARAM_KEY_REVENUE, revenue);
        reportRevenue(adFormat, adUnitId, revenue, params);
        OxDiscoveryEventTracker.getInstance().logAdmobImpressionRevenue(placement, adUnitId, adFormat, network,
                adValue.getValueMicros(), adValue.getPrecisionType(), coreLevel());
    }

    static void reportRevenue(String adFormat, String adUnitId, double revenue, Bundle params) {
        // LEVEL_REVENUE passes any remote level of 0 or more, but a banned format still blocks the
        // event. The steps below run whether or not it was sent.
        report("Ad_Revenue", LEVEL_REVENUE, adFormat, params);
        if (OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent()) {
            // The same Bundle is reused as the Firebase ad-impression parameters when the manager
            // enables that event.
            AnalyticsEvents.trackAdImpression(params);
        }
        OxFirebaseCrashlyticsManager.getInstance().setAdUnitAdsMap(adUnitId);
        // addAdValue runs before getLtAdValue is read, so the user property set next comes from
        // the value after this impression has been added.
        LtvTracker.addAdValue(revenue);
        KeywordsAndUserPropertiesManager.getInstance().setPropLtAdValue(String.valueOf(LtvTracker.getLtAdValue()));
    }

    /** The device's tier for the revenue events: its number of processor cores. */
    static int coreLevel() {
        // Read on each call, so every revenue event carries the count the runtime reports at that
        // moment.
        return Runtime.getRuntime().availableProcessors();
    }
}
