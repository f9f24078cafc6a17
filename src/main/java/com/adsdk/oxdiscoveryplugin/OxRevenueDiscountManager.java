package com.adsdk.oxdiscoveryplugin;

import android.text.TextUtils;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;

import org.json.JSONObject;

/**
 * The share of revenue each data platform is told, from the remote JSON object
 * adsdk_revenue_discount (e.g. {"Firebase":0.8,"ARO":0.5}). A platform it does not name, or a
 * config that does not read, gets the whole revenue (1).
 */
public class OxRevenueDiscountManager {
    public static final String CONFIG_REVENUE_DISCOUNT = "adsdk_revenue_discount";
    private static final OxRevenueDiscountManager instance = new OxRevenueDiscountManager();

    public static OxRevenueDiscountManager getInstance() {
        return instance;
    }

    public float getPercentage(DataPlatform platform) {
        String config = OxRemoteConfigHelper.getString(CONFIG_REVENUE_DISCOUNT, "");
        if (TextUtils.isEmpty(config)) {
            return 1f;
        }
        try {
            return (float) new JSONObject(config).optDouble(platform.name(), 1d);
        } catch (Exception e) {
            return 1f;
        }
    }
}
