/*
 * Holds the tokens for eleven fixed event names, collected through a chained Builder and fixed
 * into a map when build calls the constructor. The constructor logs a warning naming each event
 * whose token is null or empty, but still stores every entry. A missing token therefore appears as
 * a null or empty value rather than as an error. Callers look tokens up in getTokenMap by the
 * event name string.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import com.adsdk.core.AdLog;

import java.util.HashMap;
import java.util.Map;

public class OxAdjustTokens {
    /**
     * Raw Map keyed by event name; it always has eleven entries and values may be null.
     * getTokenMap returns this same instance, not a copy, so a change made through it is seen by
     * every holder.
     */
    public final Map tokenMap;

    public OxAdjustTokens(Builder builder) {
        // TextUtils.isEmpty is true for both null and "", so an unset builder field and an
        // explicitly empty token get the same warning.
        if (TextUtils.isEmpty(builder.top10Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top10Percent");
        }
        if (TextUtils.isEmpty(builder.top20Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top20Percent");
        }
        if (TextUtils.isEmpty(builder.top30Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top30Percent");
        }
        if (TextUtils.isEmpty(builder.top40Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top40Percent");
        }
        if (TextUtils.isEmpty(builder.top50Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top50Percent");
        }
        if (TextUtils.isEmpty(builder.top60Token)) {
            AdLog.warn("Lack of token for event:AdLTV_OneDay_Top60Percent");
        }
        if (TextUtils.isEmpty(builder.adImpressionRevenueToken)) {
            AdLog.warn("Lack of token for event:Ad_Impression_Revenue");
        }
        if (TextUtils.isEmpty(builder.totalAdsRevenue001Token)) {
            AdLog.warn("Lack of token for event:Total_Ads_Revenue_001");
        }
        if (TextUtils.isEmpty(builder.totalAdsRevenueMToken)) {
            AdLog.warn("Lack of token for event:Total_Ads_Revenue_m");
        }
        if (TextUtils.isEmpty(builder.totalAdsRevenueNToken)) {
            AdLog.warn("Lack of token for event:Total_Ads_Revenue_n");
        }
        if (TextUtils.isEmpty(builder.totalAdsRevenueFBToken)) {
            AdLog.warn("Lack of token for event:total_ads_revenue_fb");
        }
        // Filled after the checks, one key per token. For example, a builder given only
        // tokenOfTop10("abc") logs ten warnings and yields a map with eleven keys, ten of them
        // mapped to null.
        tokenMap = new HashMap();
        tokenMap.put("AdLTV_OneDay_Top10Percent", builder.top10Token);
        tokenMap.put("AdLTV_OneDay_Top20Percent", builder.top20Token);
        tokenMap.put("AdLTV_OneDay_Top30Percent", builder.top30Token);
        tokenMap.put("AdLTV_OneDay_Top40Percent", builder.top40Token);
        tokenMap.put("AdLTV_OneDay_Top50Percent", builder.top50Token);
        tokenMap.put("AdLTV_OneDay_Top60Percent", builder.top60Token);
        tokenMap.put("Ad_Impression_Revenue", builder.adImpressionRevenueToken);
        tokenMap.put("Total_Ads_Revenue_001", builder.totalAdsRevenue001Token);
        tokenMap.put("total_ads_revenue_fb", builder.totalAdsRevenueFBToken);
        tokenMap.put("Total_Ads_Revenue_m", builder.totalAdsRevenueMToken);
        tokenMap.put("Total_Ads_Revenue_n", builder.totalAdsRevenueNToken);
    }

    public Map getTokenMap() {
        return tokenMap;
    }

    public static class Builder {
        /**
         * Public fields stay null until the matching setter runs; the constructor reads them
         * directly.
         */
        public String top10Token;
        public String top20Token;
        public String top30Token;
        public String top40Token;
        public String top50Token;
        public String top60Token;
        public String adImpressionRevenueToken;
        public String totalAdsRevenue001Token;
        public String totalAdsRevenueMToken;
        public String totalAdsRevenueNToken;

        public String totalAdsRevenueFBToken;

        /**
         * Each setter overwrites any earlier value and returns this so calls can be chained before
         * build.
         */
        public Builder tokenOfTop10(String token) {
            top10Token = token;
            return this;
        }

        public Builder tokenOfTop20(String token) {
            top20Token = token;
            return this;
        }

        public Builder tokenOfTop30(String token) {
            top30Token = token;
            return this;
        }

        public Builder tokenOfTop40(String token) {
            top40Token = token;
            return this;
        }

        public Builder tokenOfTop50(String token) {
            top50Token = token;
            return this;
        }

        public Builder tokenOfTop60(String token) {
            top60Token = token;
            return this;
        }

        public Builder tokenOfAdImpressionRevenue(String token) {
            adImpressionRevenueToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenue001(String token) {
            totalAdsRevenue001Token = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueM(String token) {
            totalAdsRevenueMToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueN(String token) {
            totalAdsRevenueNToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueFB(String token) {
            totalAdsRevenueFBToken = token;
            return this;
        }

        /**
         * Can be called more than once; each call builds a new object from the fields as they are
         * at that moment.
         */
        public OxAdjustTokens build() {
            return new OxAdjustTokens(this);
        }
    }
}
