/*
 * Turns ad impression revenue from two mediation callback shapes into a common event Bundle and
 * sends it through OxDiscoveryPlugin.INSTANCE.trackEvent. It then feeds the impression's amount,
 * in whole micros, into running totals persisted in PrefManager. recordIaaValue keeps a
 * per-calendar-day total and clears the stored IaaValueLtv flags when the day changes. logLtvValue
 * fires each top-N event only while its flag is still set, then clears that flag.
 * logTaichiTroasValue adds the same impression to several independent accumulators; each one emits
 * an event and restarts from zero once it reaches its threshold. handleEventValue separately fans
 * an event out to each platform tracker whose event list holds it, scaling the revenue by a
 * per-platform percentage.
 */
package com.adsdk.oxdiscoveryplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.android.ads.events.OxAdjustEventTracker;
import com.adsdk.android.ads.events.OxFBEventTracker;
import com.adsdk.android.ads.events.OxFirebaseEventTracker;
import com.adsdk.android.ads.events.OxTAEventTracker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 广告价值打点
 */
public class OxAdValueUtils {
    /**
     * Micros per currency unit. Stored totals are long micros and are divided by this for event
     * values, e.g. 250000 micros / 1000000 = 0.25.
     */
    public static final double AD_UNIT_VALUE = 1000000;
    public static final String S_USER_REVENUE = "Ad_User_Revenue";
    public static final String AD_MEDIATION_ADMOB = "Admob";
    public static final String AD_MEDIATION_MAX = "Max";
    public static final String AD_PLATFORM_ADMOB = "AdMob";
    public static final String AD_PLATFORM_MAX = "MAX";
    public static final String AD_CURRENCY_USD = "USD";
    public static final String AD_MEDIATION = "mediation";
    public static final String ADJUST_EVENT_TYPE = "event_type";
    /**
     * Every impression method writes this under ADJUST_EVENT_TYPE; handleTotalAdsRevenue writes 1
     * instead for events that carry a token.
     */
    public static final int ADJUST_EVENT_VALUE = 2;
    public static final String PARAM_KEY_ADFORMAT = "adformat";
    public static final String PARAM_KEY_REVENUE = "revenue";
    public static final String PARAM_KEY_CURRENCY = "currency";
    public static final String PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier";
    public static final String PARAM_KEY_NETWORK_NAME = "networkName";
    public static final String PARAM_KEY_NETWORK_PLACEMENT = "networkPlacement";
    public static final String PARAM_KEY_CREATIVE_IDENTIFIER = "creativeIdentifier";
    public static final String PARAM_KEY_PRECISION_TYPE = "precisionType";
    public static final String PARAM_KEY_PLACEMENT = "placement";
    public static final String PARAM_KEY_VALUE = "value";
    public static final String PARAM_KEY_COUNTRY = "country";
    public static final String PARAM_KEY_AD_PLATFORM = "ad_platform";
    public static final String PARAM_KEY_ARO_REVENUE = "aro_revenue";
    public static final String PARAM_KEY_CORE_LEVEL = "core_level"; //设备等级

    /**
     * Expects PARAM_KEY_REVENUE as a long count of micros and overwrites it in the caller's Bundle
     * with the unit amount. For example, 1500 micros becomes 0.0015 under both value and revenue.
     * The untouched long micros go to recordIaaValue.
     */
    public static void logAdmobImpressionRevenue(Context context, Bundle params) throws JSONException {
        // Bundle.getLong gives 0 when the key is absent, so the event then reports 0.0 and nothing
        // is added to the daily total.
        long revenue = params.getLong(PARAM_KEY_REVENUE);
        double adRevenue = (revenue / AD_UNIT_VALUE);
        params.putDouble(PARAM_KEY_VALUE, adRevenue);
        params.putDouble(PARAM_KEY_REVENUE, adRevenue);
        params.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
        params.putString(AD_MEDIATION, AD_MEDIATION_ADMOB);
        params.putInt(ADJUST_EVENT_TYPE, ADJUST_EVENT_VALUE);
        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_ADMOB);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);
        recordIaaValue(context, revenue);
    }

    /**
     * Reads revenue as a double in currency units and scales it to micros for recordIaaValue. The
     * event fields divide it back, so value and revenue match the input up to floating-point
     * rounding; e.g. 0.5 becomes 500000 micros.
     */
    public static void logMaxImpressionRevenue(Context context, Bundle params) throws JSONException {
        double revenue = params.getDouble(PARAM_KEY_REVENUE) * AD_UNIT_VALUE;
        params.putInt(ADJUST_EVENT_TYPE, ADJUST_EVENT_VALUE);
        params.putDouble(PARAM_KEY_VALUE, revenue / AD_UNIT_VALUE);
        params.putDouble(PARAM_KEY_REVENUE, revenue / AD_UNIT_VALUE);
        params.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
        params.putString(AD_MEDIATION, AD_MEDIATION_MAX);
        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_MAX);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);
        // Double.longValue truncates toward zero, dropping any sub-micro fraction before the
        // amount enters the daily total.
        recordIaaValue(context, Double.valueOf(revenue).longValue());
    }

    /***
     * 广告收益打点
     *
     * @param networkName       广告平台名称 (String) - 当广告成功之后可以获取名称(不包含变体)
     * @param adUnitIdentifier  广告id
     * @param adFormat          广告类型 如: native或其他,如果回调没有这字段可以不填
     * @param precisionType     单次展示的eCPM[可以从adValue.getPrecisionType()取值 英文]
     *                          UNKNOWN，ESTIMATED, PUBLISHER_PROVIDED, PRECISE
     * @param micros            对应adValue.getValueMicros
     */
    public static void logAdmobImpressionRevenue(Context context, String placement, String adUnitIdentifier, String adFormat,
                                                 String networkName, long micros, int precisionType, int coreLevel) throws JSONException {
        Bundle params = new Bundle();
        // For example, 3000 micros gives 0.003 for both value and revenue.
        double revenue = micros / AD_UNIT_VALUE;

        params.putDouble(PARAM_KEY_VALUE, revenue);
        params.putDouble(PARAM_KEY_REVENUE, revenue);
        // Optional strings are added only when non-null, so consumers must treat placement,
        // network name, ad unit and format as possibly absent.
        if (placement != null) {
            params.putString(PARAM_KEY_PLACEMENT, placement);
        }
        params.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
        params.putString(AD_MEDIATION, AD_MEDIATION_ADMOB);
        params.putInt(ADJUST_EVENT_TYPE, ADJUST_EVENT_VALUE);
        // Stored as a decimal string rather than an int, e.g. 2 becomes "2".
        params.putString(PARAM_KEY_PRECISION_TYPE, String.valueOf(precisionType));
        if (networkName != null) {
            //source    string	来源,由于mediation有变体,也就是会有多个源触发相同的事件
            params.putString(PARAM_KEY_NETWORK_NAME, networkName);
        }
        if (adUnitIdentifier != null) {
            //广告id
            params.putString(PARAM_KEY_AD_UNIT_IDENTIFIER, adUnitIdentifier);
        }
        if (adFormat != null) {
            params.putString(PARAM_KEY_ADFORMAT, adFormat);
        }
        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_ADMOB);
        //设备等级
        params.putInt(PARAM_KEY_CORE_LEVEL, coreLevel);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);
        // The raw micros, not the divided value, feed the daily total and the accumulators.
        recordIaaValue(context, micros);
    }

    /**
     * The placement argument is only a fallback for adPlacement.
     */
    public static void logMaxImpressionRevenue(Context context,
                                               String placement, double dRevenue, String countryCode, /* 广告国家  */
                                               String adUnitId, /*  广告id */
                                               String networkName,
                                               /*
                                               广告来源 (String) - 对于mediation广告,这将是优化中的特定源网络(不包括变体).
                                               如果广告请求没有被优化,这将是MAX_AD_WATERFALL_NAME
                                               */
                                               String networkPlacement, /* 广告来源在自己平台的广告位 */
                                               String creativeId, /* 广告素材id */
                                               String adPlacement, /*广告位名称  */
                                               String adFormat, /* 广告类型 */
                                               int coreLevel /*  设备等级 */
    ) throws JSONException {
        // dRevenue is in currency units; multiplying gives micros for recordIaaValue, while the
        // event fields divide back to the original amount.
        double revenue = dRevenue * AD_UNIT_VALUE;


        Bundle params = new Bundle();
        if (adUnitId != null) {
            params.putString(PARAM_KEY_AD_UNIT_IDENTIFIER, adUnitId);
        }

        //source    string	来源,由于mediation有变体,也就是会有多个源触发相同的事件
        if (networkName != null) {
            params.putString(PARAM_KEY_NETWORK_NAME, networkName);
        }

        //广告位id
        if (networkPlacement != null) {
            params.putString(PARAM_KEY_NETWORK_PLACEMENT, networkPlacement);
        }

        //广告素材id
        if (creativeId != null) {
            params.putString(PARAM_KEY_CREATIVE_IDENTIFIER, creativeId);
        }

        //广告位
        if (TextUtils.isEmpty(adPlacement)) {
            adPlacement = placement;
        }
        // Falls back to placement when adPlacement is null or empty. This key is always written, with a
        // null value if both are missing.
        params.putString(PARAM_KEY_PLACEMENT, adPlacement);

        params.putDouble(PARAM_KEY_VALUE, revenue / AD_UNIT_VALUE);
        params.putDouble(PARAM_KEY_REVENUE, revenue / AD_UNIT_VALUE);

        if (adFormat != null) {
            params.putString(PARAM_KEY_ADFORMAT, adFormat);
        }

        if (countryCode != null) {
            params.putString(PARAM_KEY_COUNTRY, countryCode);
        }

        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_MAX);
        params.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
        params.putString(AD_MEDIATION, AD_MEDIATION_MAX);
        //event_type是告诉广告拉新侧使用什么事件评价法去评价收入
        params.putInt(ADJUST_EVENT_TYPE, ADJUST_EVENT_VALUE);
        //设备等级
        params.putInt(PARAM_KEY_CORE_LEVEL, coreLevel);

        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);

        // Truncated to whole micros, so an impression worth less than one micro adds 0.
        recordIaaValue(context, Double.valueOf(revenue).longValue());
    }

    /**
     * Keeps the day's running total of micros in PrefManager. On the same day it adds micros and
     * saturates at Long.MAX_VALUE instead of wrapping: the test Long.MAX_VALUE - total >= micros
     * guarantees the sum fits. On a new day it clears the stored flags and restarts the total at
     * this impression's micros. logLtvValue gets the total, but logTaichiTroasValue gets only this
     * impression's micros.
     */
    private static void recordIaaValue(Context context, long micros) throws JSONException {
        long iaaRevenue = PrefManager.INSTANCE.getIaaValue();
        // isSameDay also rewrites the stored last time when the day changes, so it must run
        // exactly once per impression before the total is updated.
        if (isSameDay()) {
            if (Long.MAX_VALUE - iaaRevenue >= micros) {
                iaaRevenue += micros;
            } else {
                iaaRevenue = Long.MAX_VALUE;
            }

        } else {
            // Clearing the stored JSON means getIaaValueLtv next builds the flags from the cleared
            // value or, if that conversion throws, from a fresh IaaValueLtv.
            saveIaaValueLtv(null);
            iaaRevenue = micros;
        }
        PrefManager.INSTANCE.setIaaValue(iaaRevenue);
        logLtvValue(context, iaaRevenue);
        logTaichiTroasValue(context, micros);
    }

    /**
     * 获取记录的ltv 值
     *
     * @return ltv 值
     */
    private static IaaValueLtv getIaaValueLtv() {
        // Any exception while reading or converting the stored JSON falls through to a fresh
        // IaaValueLtv with its default flags.
        try {
            return ConstantsKt.toIaaValueLtv(PrefManager.INSTANCE.getIaaLtvValue());
        } catch (Exception ignored) {
        }
        return new IaaValueLtv();
    }

    /**
     * 保存Itv 值
     *
     * @param ltv iaaValueltv
     */
    private static void saveIaaValueLtv(IaaValueLtv ltv) throws JSONException {
        // A null argument stores null, clearing the saved flags; otherwise the object is
        // serialized with ConstantsKt.toJson.
        if (ltv != null) {
            PrefManager.INSTANCE.setIaaLtvValue(ConstantsKt.toJson(ltv));
        } else {
            PrefManager.INSTANCE.setIaaLtvValue(null);
        }
    }

    /**
     * 从远程配置中获取数据
     *
     * @return 返回一个长度为6的数组，每个id 代表了 top10 - top60 的值
     */
    public static double[] getTopValuesConfig() {
        // Indexes 0 to 5 hold the top10 to top60 thresholds in currency units; logLtvValue
        // multiplies each by AD_UNIT_VALUE to compare it with micros.
        double[] rcTopValues = new double[6];
        rcTopValues[0] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top10percent", 0.4);
        rcTopValues[1] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top20percent", 0.3);
        rcTopValues[2] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top30percent", 0.2);
        rcTopValues[3] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top40percent", 0.1);
        rcTopValues[4] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top50percent", 0.08);
        rcTopValues[5] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top60percent", 0.05);
        return rcTopValues;
    }

    /**
     * Compares the calendar date of the stored last time with today's, both in the default time
     * zone. A stored -1 means no earlier record: it saves now and counts as the same day, so the
     * impression adds to the stored total rather than resetting it. A different date saves the
     * current time and returns false, so later calls that day return true. A parse failure returns
     * false without updating the stored time.
     */
    private static boolean isSameDay() {
        long currTime = System.currentTimeMillis();
        long iaaTime = PrefManager.INSTANCE.getIaaLastTime();
        if (iaaTime == -1) {
            //第一次安装
            PrefManager.INSTANCE.setIaaLastTime(currTime);
            return true;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving only year,
            // month and day for the comparison below.
            Date savedDate = dateFormat.parse(dateFormat.format(new Date(iaaTime)));
            Calendar savedCalendar = Calendar.getInstance();
            savedCalendar.setTime(savedDate);
            Date nowDate = dateFormat.parse(dateFormat.format(new Date()));
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            if (nowCalendar.get(Calendar.YEAR) == savedCalendar.get(Calendar.YEAR) && nowCalendar.get(Calendar.MONTH) == savedCalendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.DAY_OF_MONTH) == savedCalendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            } else {
                PrefManager.INSTANCE.setIaaLastTime(currTime);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void logLtvValue(Context context, long revenue) throws JSONException {

        /*
         * 远程配置获取打点阈值，与当天累计收入比对
         * 默认值: 0.4 0.3 0.2 0.1 0.08 0.05
         */
        double[] rcTopValues = getTopValuesConfig();

        double topValuesT10Percent = rcTopValues[0];
        double topValuesT20Percent = rcTopValues[1];
        double topValuesT30Percent = rcTopValues[2];
        double topValuesT40Percent = rcTopValues[3];
        double topValuesT50Percent = rcTopValues[4];
        double topValuesT60Percent = rcTopValues[5];

        // A zero or negative total skips every tier check.
        if (revenue <= 0) {
            return;
        }
        IaaValueLtv iaaValueLtv = getIaaValueLtv();
        Bundle bundle = new Bundle();
        // One bundle carries the day's total in currency units under three keys, e.g. 250000
        // micros gives 0.25, and is reused by every event fired below.
        double value = revenue / AD_UNIT_VALUE;


        bundle.putDouble(S_USER_REVENUE, value);
        bundle.putDouble(PARAM_KEY_VALUE, value);
        bundle.putDouble(PARAM_KEY_REVENUE, value);
        bundle.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);

        //接下来需要对revenue和指定的大小作对比，如果比该值要大，则进行上报
        if (topValuesT60Percent != 0 && revenue > (topValuesT60Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop60()) {
            // Tiers are checked from top60 down to top10. Each needs a nonzero threshold, a total
            // strictly above threshold times AD_UNIT_VALUE, and its flag still set. With the
            // defaults and a 250000-micro total, top60, top50, top40 and top30 all fire in one
            // call, each saving its cleared flag. The first three report level 1 and top30 reports
            // level 2, as do top20 and top10.
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top60Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop60(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);
        }

        if (topValuesT50Percent != 0 && revenue > (topValuesT50Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop50()) {
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top50Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop50(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);
        }

        if (topValuesT40Percent != 0 && revenue > (topValuesT40Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop40()) {
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top40Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop40(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);
        }

        if (topValuesT30Percent != 0 && revenue > (topValuesT30Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop30()) {
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top30Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop30(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);
        }

        if (topValuesT20Percent != 0 && revenue > (topValuesT20Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop20()) {
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top20Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop20(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);
        }

        if (topValuesT10Percent != 0 && revenue > (topValuesT10Percent * AD_UNIT_VALUE) && iaaValueLtv.isTop10()) {
            OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top10Percent", bundle);
            //上报一次以后将标志置为false,避免后续的收入重复上报，如果当前收入不符合上报条件，但是它之前符合，则继续保留为true，后续的大收入还继续来比
            iaaValueLtv.setTop10(false);
            saveIaaValueLtv(iaaValueLtv);
            OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);
        }
    }

    /**
     * Converts this impression's micros back to currency units and passes the amount to five
     * accumulators in turn. Each reads and writes its own stored cache, so they do not affect one
     * another.
     */
    private static void logTaichiTroasValue(Context context, long micros) {
        double value = micros / AD_UNIT_VALUE;
        handleTroas001(context, value);
        handleTroasFB(context, value);
        handleTotalAdsRevenueM(context, value);
        handleTotalAdsRevenueN(context, value);
        handleTotalAdsRevenue(context, value);
    }


    /**
     * Adds the impression to a stored cache and fires once the cache reaches 0.01, sending the
     * whole accumulated amount and restarting from 0; below that, the new sum is saved. The sum is
     * narrowed to float before the check, e.g. cache 0.006 plus 0.005 gives about 0.011 and fires
     * with that value.
     */
    private static void handleTroas001(Context context, double value) {
        float adRevenueTaichiTroas001Cache = (float) (PrefManager.INSTANCE.getTroasCache001() + value);
        double revenue = adRevenueTaichiTroas001Cache;
        if (revenue >= 0.01) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_001", revenue);
            //设置为0，等待下次累计
            PrefManager.INSTANCE.setTroasCache001(0);
        } else {
            PrefManager.INSTANCE.setTroasCache001(adRevenueTaichiTroas001Cache);
        }
    }

    /**
     * The remote config default of 0.0 turns off the accumulator in handleTroasFB.
     */
    public static double getFBThreshold() {
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("adsdk_fb_threshold", 0.0);
    }

    /**
     * Uses the same carry-and-reset logic as handleTroas001, but with a remote-config threshold. A
     * threshold of 0 or below returns before the cache is touched, so the stored amount neither
     * grows nor resets while it is off.
     */
    private static void handleTroasFB(Context context, double value) {
        double threshold = getFBThreshold();
        if (threshold <= 0) {
            return;
        }

        float adRevenueTaichiTroasFBCache = (float) (PrefManager.INSTANCE.getTroasCacheFB() + value);
        double revenue = adRevenueTaichiTroasFBCache;
        if (revenue >= threshold) {
            trackTaichiTroasAdRevenueEvent(context, "total_ads_revenue_fb", revenue);
            //设置为0，等待下次累计
            PrefManager.INSTANCE.setTroasCacheFB(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheFB(adRevenueTaichiTroasFBCache);
        }
    }

    /**
     * Adds through BigDecimal values built from the decimal strings of both numbers, so 0.1f
     * counts as 0.1 rather than its binary expansion; the sum is narrowed back to float, e.g. 0.1f
     * and 0.2 give 0.3f. A NaN or infinite input makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public static float floatAndDouble(float floatValue, double doubleValue) {
        BigDecimal floatDecimal = new BigDecimal(floatValue + "");
        BigDecimal doubleDecimal = new BigDecimal(doubleValue + "");
        return floatDecimal.add(doubleDecimal).floatValue();
    }


    public static double getTotalAdsRevenueThresholdM() {
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("ads_revenue_threshold_m", 0.0);
    }

    /**
     * Matches handleTroasFB except that it accumulates with floatAndDouble rather than a plain
     * cast. The threshold is logged on every impression, even when the accumulator is off.
     */
    private static void handleTotalAdsRevenueM(Context context, double value) {
        double threshold = getTotalAdsRevenueThresholdM();
        Log.d("OxAdSdk : ", "M Threshold:" + threshold);
        if (threshold <= 0) {
            return;
        }
        float revenue = floatAndDouble(PrefManager.INSTANCE.getTroasCacheM(), value);
        if (revenue >= threshold) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_m", revenue);
            //设置为0，等待下次累计
            PrefManager.INSTANCE.setTroasCacheM(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheM(revenue);
        }
    }

    public static double getTotalAdsRevenueThresholdN() {
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("ads_revenue_threshold_n", 0.0);
    }

    /**
     * Same flow as handleTotalAdsRevenueM, with its own threshold key, cache and event name.
     */
    private static void handleTotalAdsRevenueN(Context context, double value) {
        double threshold = getTotalAdsRevenueThresholdN();
        Log.d("OxAdSdk : ", "N Threshold:" + threshold);
        if (threshold <= 0) {
            return;
        }

        float revenue = floatAndDouble(PrefManager.INSTANCE.getTroasCacheN(), value);
        if (revenue >= threshold) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_n", revenue);
            //设置为0，等待下次累计
            PrefManager.INSTANCE.setTroasCacheN(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheN(revenue);
        }
    }

    /**
     * For each event configured in OxRevenueEventManager, keeps a float cache stored in
     * PrefManager under the event's name. It fires when that cache plus this impression reaches
     * the event's value, then resets the cache to 0. OxAdjustEventTracker gets the event only when
     * the token is non-empty, with event type 1 and the token added; OxFirebaseEventTracker gets
     * it whenever it fires. An empty list returns at once.
     */
    private static void handleTotalAdsRevenue(Context context, double value) {
        // The list comes from the singleton, so it holds whatever the remote config contained when
        // initialize last ran.
        List<AdRevenueEventModel> adRevenues = OxRevenueEventManager.getInstance().getAdRevenues();
        if (adRevenues.isEmpty()) {
            return;
        }
        for (AdRevenueEventModel adRevenue : adRevenues) {
            // Caches are keyed by event name, so two entries with the same name share one stored
            // cache, and the second sees what the first just wrote.
            float adRevenueTaichiTroas = PrefManager.INSTANCE.getFloat(adRevenue.getName());

            Log.d("OxAdSdk", " previousTaichiTroasCache ： " + adRevenueTaichiTroas);
            float currentAdRevenueTaichiTroas = (float) (adRevenueTaichiTroas + value);
            Log.d("OxAdSdk", " currentTaichiTroasCache ： " + currentAdRevenueTaichiTroas);
            // For example, cache 0.9 plus an impression of 0.15 gives about 1.05, which meets a
            // value of 1.0, so the event reports about 1.05 and the cache returns to 0.
            if (currentAdRevenueTaichiTroas >= adRevenue.getValue()) {
                Bundle bundle = new Bundle();
                bundle.putDouble(PARAM_KEY_VALUE, currentAdRevenueTaichiTroas);
                bundle.putDouble(PARAM_KEY_REVENUE, currentAdRevenueTaichiTroas);
                bundle.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
                if (!TextUtils.isEmpty(adRevenue.getToken())) {
                    bundle.putInt(ADJUST_EVENT_TYPE, 1);
                    bundle.putString("token", adRevenue.getToken());
                    OxAdjustEventTracker.getInstance().trackEvent(adRevenue.getName(), bundle);
                }
                OxFirebaseEventTracker.getInstance().trackEvent(adRevenue.getName(), bundle);
                PrefManager.INSTANCE.setFloat(adRevenue.getName(), 0);
            } else {
                PrefManager.INSTANCE.setFloat(adRevenue.getName(), currentAdRevenueTaichiTroas);
            }
        }
    }

    /**
     * Shared sender for the accumulator events: value and revenue both carry the accumulated
     * amount, tagged USD, through the central trackEvent.
     */
    private static void trackTaichiTroasAdRevenueEvent(Context context, String event, double value) {
        //发送
        Bundle bundle = new Bundle();
        bundle.putDouble(PARAM_KEY_VALUE, value);
        bundle.putDouble(PARAM_KEY_REVENUE, value);
        bundle.putString(PARAM_KEY_CURRENCY, AD_CURRENCY_USD);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, event, bundle);
    }

    /**
     * Sends the event to each of four trackers whose ConstantsKt event list contains its name, so
     * one event can reach several. Each branch fills its own Bundle from extras, so scaling for
     * one platform never changes another or the caller's Bundle. When revenue is present, it is
     * multiplied by that platform's percentage from OxRevenueDiscountManager, e.g. revenue 2.0 at
     * 0.5 is sent as 1.0.
     */
    public static void handleEventValue(String event, Bundle extras) {
        if (ConstantsKt.getFirebaseEvents().contains(event)) {
            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            if (bundle.containsKey(PARAM_KEY_REVENUE)) {
                // Bundle.getDouble returns 0.0 if the key holds a value that is not a double, so a
                // long revenue would be sent as 0.
                double revenue = bundle.getDouble(PARAM_KEY_REVENUE);

                float discount = OxRevenueDiscountManager.getInstance().getPercentage(DataPlatform.Firebase);
                float aroDiscount = OxRevenueDiscountManager.getInstance().getPercentage(DataPlatform.ARO);
                Log.d("OxAdSdk", "discount Firebase: " + discount + ", aroPercentage : " + aroDiscount + ", revenue : " + revenue);

                bundle.putDouble(PARAM_KEY_REVENUE, revenue * discount);
                // aro_revenue is added only in this branch, computed from the unscaled revenue
                // times the DataPlatform.ARO percentage.
                bundle.putDouble(PARAM_KEY_ARO_REVENUE, revenue * aroDiscount);

                Log.d("OxAdSdk", "revenue : " + bundle.getDouble(PARAM_KEY_REVENUE));
            }

            OxFirebaseEventTracker.getInstance().trackEvent(event, bundle);
        }

        if (ConstantsKt.getFacebookEvents().contains(event)) {
            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            if (bundle.containsKey(PARAM_KEY_REVENUE)) {

                double revenue = bundle.getDouble(PARAM_KEY_REVENUE);

                float discount = OxRevenueDiscountManager.getInstance().getPercentage(DataPlatform.Facebook);

                Log.d("OxAdSdk", "discount Facebook: " + discount);
                bundle.putDouble(PARAM_KEY_REVENUE, revenue * discount);
            }
            OxFBEventTracker.getInstance().trackEvent(event, bundle);
        }

        if (ConstantsKt.getTAEvents().contains(event)) {
            Bundle bundle = new Bundle();
            bundle.putAll(extras);

            if (bundle.containsKey(PARAM_KEY_REVENUE)) {
                double revenue = bundle.getDouble(PARAM_KEY_REVENUE);

                float discount = OxRevenueDiscountManager.getInstance().getPercentage(DataPlatform.TA);

                Log.d("OxAdSdk", "discount TA: " + discount);
                bundle.putDouble(PARAM_KEY_REVENUE, revenue * discount);
            }

            OxTAEventTracker.getInstance().trackEvent(event, bundle);
        }

        if (ConstantsKt.getAdjustEvents().contains(event)) {
            Bundle bundle = new Bundle();
            bundle.putAll(extras);

            if (bundle.containsKey(PARAM_KEY_REVENUE)) {
                double revenue = bundle.getDouble(PARAM_KEY_REVENUE);

                float discount = OxRevenueDiscountManager.getInstance().getPercentage(DataPlatform.Adjust);

                Log.d("OxAdSdk", "discount Adjust: " + discount);

                bundle.putDouble(PARAM_KEY_REVENUE, revenue * discount);
            }
            OxAdjustEventTracker.getInstance().trackEvent(event, bundle);
        }
    }
}
