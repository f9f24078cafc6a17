/*
 * Holds the user attributes turned into AppLovin MAX keywords (channel, campaign, daily level and
 * a deep-user flag) and persists them as one JSON string in private SharedPreferences. initialize
 * loads that JSON once; the setters and updateCampaignAttribution write it back only when a value
 * changed. configApplovinKeywords, on the matching mediation platform only, refreshes attribution
 * and resets the daily level on a new day. It then builds a keyword list from remote-config
 * keywords plus tokens gated by a bit mask of allowed types. Two methods also set analytics user
 * properties.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adsdk.core.AdLog;
import com.adsdk.core.AnalyticsEventSender;
import com.adsdk.core.LtvTracker;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.OxAdjustEventTracker;
import com.adsdk.android.ads.events.OxFirebaseEventTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsAndUserPropertiesManager {



    /**
     * A remote campaign equal to this counts as none, so attribution falls back to the tracker's
     * network and campaign.
     */
    public static final String DEFAULT_UAC_CAMPAIGN = "default_campaign";

    private static final String PREFERENCES_FILENAME = "PrilaRen_keywords_and_user_properties";
    private static final String PREFERENCES_KEY_KEYWORDS_JSON = "keywords_json";
    private static final String PREFERENCES_KEY_CHANNEL = "channel";
    private static final String PREFERENCES_KEY_CAMPAIGN = "campaign";
    private static final String PREFERENCES_KEY_DEEP_USER = "deep_user";
    private static final String PREFERENCES_KEY_DAILY_LEVEL = "daily_level";
    /**
     * Stores a day number counted from the epoch, not a time in milliseconds.
     */
    private static final String PREFERENCES_KEY_LAST_LOAD_TIMESTAMP = "last_load_timestamp";

    /**
     * In-memory copies of the persisted fields; these defaults hold until saved values are loaded
     * or set.
     */
    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    public int dailyLevel = 0;

    public static volatile KeywordsAndUserPropertiesManager instance;

    /**
     * Set after the first load, so later calls do not reload preferences over values changed in
     * memory.
     */
    public boolean initialized;


    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static KeywordsAndUserPropertiesManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsAndUserPropertiesManager.class) {
                if (instance == null) {
                    instance = new KeywordsAndUserPropertiesManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        if (!initialized) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
            loadKeywords(sp);
            initialized = true;
        }
    }

    /**
     * Missing or empty JSON keeps the defaults. Each key is read only if present, so partial JSON
     * updates only its own fields. A parse or type error stops reading there but keeps fields
     * already read.
     */
    public final void loadKeywords(SharedPreferences sp) {
        String keywordsJsonString = sp.getString(PREFERENCES_KEY_KEYWORDS_JSON, null);
        if (TextUtils.isEmpty(keywordsJsonString)) {
            return;
        }
        AdLog.logDebug("Applovin Keywords Initialize:" + keywordsJsonString);
        try {
            JSONObject jsonObject = new JSONObject(keywordsJsonString);

            if (jsonObject.has(PREFERENCES_KEY_CHANNEL)) {
                channel = jsonObject.getString(PREFERENCES_KEY_CHANNEL);
            }

            if (jsonObject.has(PREFERENCES_KEY_CAMPAIGN)) {
                campaign = jsonObject.getString(PREFERENCES_KEY_CAMPAIGN);
            }

            if (jsonObject.has(PREFERENCES_KEY_DAILY_LEVEL)) {
                dailyLevel = jsonObject.getInt(PREFERENCES_KEY_DAILY_LEVEL);
            }

            if (jsonObject.has(PREFERENCES_KEY_DEEP_USER)) {
                deepUser = jsonObject.getBoolean(PREFERENCES_KEY_DEEP_USER);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null without a context or on another platform. Attribution is refreshed and the
     * daily reset done before building, so both reach the list.
     */
    public List<String> configApplovinKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        // keywords only apply to the AppLovin MAX mediation platform (0)
        if (OxAdSdkManager.getInstance().getMediationPlatform(context) != 0) {
            return null;
        }

        updateCampaignAttribution();

        boolean isNewDay = resetDailyLevelIfNewDay(context);

        return buildKeywords(context, isNewDay);
    }

    /**
     * Both null and empty become "unknown".
     */
    public final String valueOrUnknown(String str) {
        if (TextUtils.isEmpty(str)) {
            return "unknown";
        }
        return str;
    }

    /**
     * A non-default remote campaign wins, with channel "google". Otherwise the tracker's network
     * and campaign are used if either is non-empty. Values still missing are stored as "unknown".
     */
    public final void updateCampaignAttribution() {
        String uacCampaign = OxRemoteConfigHelper.getUacCampaign();
        String newChannel = null;
        String newCampaign = null;
        if (!TextUtils.isEmpty(uacCampaign) && !TextUtils.equals(uacCampaign, DEFAULT_UAC_CAMPAIGN)) {
            newChannel = "google";
            newCampaign = uacCampaign;
        } else {
            if (!TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getNetworkByAttribution()) ||
                    !TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getCampaignByAttribution())) {
                newChannel = OxAdjustEventTracker.getInstance().getNetworkByAttribution();
                newCampaign = OxAdjustEventTracker.getInstance().getCampaignByAttribution();
            }
        }

        // Compares normalized values, so with nothing known the first run saves "unknown" once and
        // later runs write nothing.
        if (TextUtils.equals(valueOrUnknown(newChannel), channel)
                && TextUtils.equals(valueOrUnknown(newCampaign), campaign)) {
            return;
        }

        channel = valueOrUnknown(newChannel);
        campaign = valueOrUnknown(newCampaign);

        saveKeywords();
    }

    /**
     * Without a context nothing is saved and changes live only in memory. apply() writes to disk
     * asynchronously.
     */
    public final void saveKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null channel or campaign is
            // left out and loadKeywords keeps its default.
            jsonObject.put(PREFERENCES_KEY_CHANNEL, channel);
            jsonObject.put(PREFERENCES_KEY_CAMPAIGN, campaign);
            jsonObject.put(PREFERENCES_KEY_DAILY_LEVEL, dailyLevel);
            jsonObject.put(PREFERENCES_KEY_DEEP_USER, deepUser);

            String jsonString = jsonObject.toString();

            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
            sp.edit().putString(PREFERENCES_KEY_KEYWORDS_JSON, jsonString).apply();

            AdLog.logDebug("Applovin Keywords Changing:" + jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps ASCII letters and digits and turns every other char into an underscore, so length is
     * unchanged; null or empty input is returned as is. Example: "Summer Sale-2" becomes
     * "Summer_Sale_2".
     */
    public final String sanitizeKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return keyword;
        }

        StringBuilder newK = new StringBuilder(keyword.length());
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (c >= 'a' && c <= 'z') {
                newK.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                newK.append(c);
            } else if (c >= '0' && c <= '9') {
                newK.append(c);
            } else {
                newK.append('_');
            }
        }

        return newK.toString();
    }

    public final boolean resetDailyLevelIfNewDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        long lastLoadTs = sp.getLong(PREFERENCES_KEY_LAST_LOAD_TIMESTAMP, 0);
        // Whole days since the epoch, so the day rolls over at UTC midnight. On first run the
        // stored default 0 differs, so it counts as a new day.
        long currentTs = (System.currentTimeMillis() / 1000 / 60 / 60 / 24);
        if (lastLoadTs == currentTs) {
            // already today, do nothing
            return false;
        }

        // Persists only if the level was not already 0; the new day number is stored either way.
        setDailyLevel(0);
        sp.edit().putLong(PREFERENCES_KEY_LAST_LOAD_TIMESTAMP, currentTs).apply();

        return true;
    }

    /**
     * Appends tokens to the list from remote config, each gated by isKeywordTypeAllowed. Example:
     * mask 20 holds bits 4 and 16, so only the daily level and ltv tokens can appear.
     */
    public final List<String> buildKeywords(Context context, boolean isNewDay) {
        List<String> keywords = OxRemoteConfigHelper.getKeywords();

        // daily level keyword
        if (isKeywordTypeAllowed(4)) {
            String levelStr = "unknown";
            // Level 0 on a new day is sent as "1"; any level other than 0, 1 or 2 gives "unknown".
            switch (dailyLevel) {
                case 0:
                    levelStr = isNewDay ? "1" : "0";
                    break;
                case 1:
                    levelStr = "1";
                    break;
                case 2:
                    levelStr = "2";
                    break;
            }

            keywords.add("101:" + levelStr);
        }

        // deep user keyword
        if (deepUser && isKeywordTypeAllowed(8)) {
            keywords.add("102:1");
        }

        // new user keyword
        if (isKeywordTypeAllowed(32) && isNewUser()) {
            keywords.add("103:1");
        }

        // ltv keyword
        if (isKeywordTypeAllowed(16)) {
            double ltv = LtvTracker.getLtAdValue();
            double mediumLtv = OxRemoteConfigHelper.getAdLtvMedium();
            double highLtv = OxRemoteConfigHelper.getAdLtvHigh();

            // Misordered thresholds drop the ltv token entirely. Example: medium 1.0, high 5.0 and
            // ltv 2.5 give "104:2".
            if (mediumLtv >= highLtv) {
                AdLog.logError("High ltv should be bigger than medium ltv");
            } else {
                if (ltv < mediumLtv) {
                    keywords.add("104:1");
                } else if (ltv < highLtv) {
                    keywords.add("104:2");
                } else {
                    keywords.add("104:3");
                }
            }
        }

        AdLog.logDebug("ApplovinKeywords:" + keywords);

        return keywords;
    }

    /**
     * A negative day count means unknown and is not new; a count equal to the configured limit
     * still counts as new.
     */
    public final boolean isNewUser() {
        int daysSinceInstall = AnalyticsEventSender.getDaysSinceInstall();
        if (daysSinceInstall < 0) {
            return false;
        }
        return daysSinceInstall <= OxRemoteConfigHelper.getDaysOfNewUser();
    }

    /**
     * Every bit of type must be set in the remote mask. Example: mask 12 allows 4 and 8 but not
     * 16.
     */
    public final boolean isKeywordTypeAllowed(int type) {
        int allowedTypes = OxRemoteConfigHelper.getAllowedKeywordType();
        return (allowedTypes & type) == type;
    }

    /**
     * Writes preferences only when the level actually changes.
     */
    public void setDailyLevel(int newDailyLevel) {
        if (newDailyLevel == dailyLevel) {
            return;
        }

        dailyLevel = newDailyLevel;
        saveKeywords();
    }

    /**
     * Writes preferences only when the flag actually changes.
     */
    public void setDepthUser(boolean isDeepUser) {
        if (deepUser == isDeepUser) {
            return;
        }
        deepUser = isDeepUser;
        saveKeywords();
    }

    /**
     * Sets no property while the tracker has no id.
     */
    public void checkPropAdId() {
        String adId = OxAdjustEventTracker.getInstance().getAdidByAttribution();
        if (TextUtils.isEmpty(adId)){
            return;
        }
        OxFirebaseEventTracker.getInstance().setUserProperty("adjust_id", adId);
        AdLog.logDebug("Setting Analytics User Property:adjust_id,"+adId);
    }

    public void setPropLtAdValue(String adValue) {
        OxFirebaseEventTracker.getInstance().setUserProperty("lt_ad_value", adValue);
        AdLog.logDebug("Setting Analytics User Property:lt_ad_value,"+adValue);
    }

    /**
     * Keyword-safe form of the campaign; null until saved or attribution data sets it.
     */
    public String getFormattedCampaign() {
        return sanitizeKeyword(campaign);
    }

    /**
     * Keyword-safe form of the channel; null until saved or attribution data sets it.
     */
    public String getFormattedChannel() {
        return sanitizeKeyword(channel);
    }
}
