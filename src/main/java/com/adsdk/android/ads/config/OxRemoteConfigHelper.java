/*
 * Reads typed settings through the shared OxAdConfigReader instance, each lookup supplying its own
 * fallback, and derives ad decisions from them. Most getters are single-key lookups. A few combine
 * a value with other input: the GDPR style string becomes a GDPRTool saved in GdprToolStore, and a
 * per-format memory limit is checked against available memory. The event level weighs debug mode
 * and manifest meta-data, and a bitmask bans events per ad format. The class keeps no state and
 * asks the reader again on each call.
 */
package com.adsdk.android.ads.config;

import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprToolStore;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.core.AdLog;
import com.adsdk.core.OxAdConfigReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OxRemoteConfigHelper {

    private static final String META_OX_SDK_EVENT_LEVEL = "ox.sdk.event.level";

    /**
     * Goes through the same reader call as getString, so both return the same thing for the same
     * key and fallback.
     */
    public static String getRemoteString(String adplaceKey, String defaultString) {
        return OxAdConfigReader.getInstance().getString(adplaceKey, defaultString);
    }

    public static boolean getBool(String key, boolean defaultValue){
        return OxAdConfigReader.getInstance().getBoolean(key,defaultValue);
    }

    public static int getInt(String key, int defaultValue){
        return OxAdConfigReader.getInstance().getInt(key,defaultValue);
    }
    public static double getDouble(String key, double defaultValue){return OxAdConfigReader.getInstance().getDouble(key,defaultValue);}

    public static  String getString(String key, String defaultValue){return OxAdConfigReader.getInstance().getString(key,defaultValue);}


    public static int getReloadTime() {
        return getInt("adsdk_reload_time",6);
    }

    public static int getParallelTasks() {
        return getInt("config_prilaren_parallel", 1);
    }

    public static int getDepthUserLevel() {
        return getInt("DepthUserLevel", 400);
    }

    public static double getAdLtvHigh() {
        return getDouble("adsdk_ltv_high", 2);
    }
    public static double getAdLtvMedium() {
        return getDouble("adsdk_ltv_medium", 0.5);
    }

    public static        String getUacCampaign (){
        return getString("adsdk_uac_campaign","default_campaign");
    }

    /**
     * Only the exact, case-sensitive strings "Max" and "UMP" select a tool; any other value leads
     * to null being passed to saveTool.
     */
    public static void saveGdprTool() {
        String remoteString = getRemoteString("adsdk_gdpr_style", "");
        GDPRTool gdprTool = null;
        if ("Max".equals(remoteString)) {
            gdprTool = GDPRTool.MAX;
        } else if ("UMP".equals(remoteString)) {
            gdprTool = GDPRTool.GOOGLE_UMP;
        }
        AdLog.logDebug("Save gdpr tool:" + (gdprTool == null ? "null" : gdprTool.name()));
        GdprToolStore.INSTANCE.saveTool(gdprTool);
    }


    /**
     * Returns true only when a non-negative limit is set and AppUtils.getAvailableMemory() is
     * strictly below it: a limit of 200 with 150 available gives true, while 200 available gives
     * false. The two numbers are compared as they are, so the limit must use the unit
     * getAvailableMemory reports.
     */
    public static boolean isMemoryLimitReached(String adType) {
        int limit = getMemoryLimit(adType);
        if (limit < 0) {
            return false;
        }
        return AppUtils.getAvailableMemory() < limit;
    }

    // A negative limit means no memory limit is configured for the ad type.
    private static int getMemoryLimit(String adType) {
        // adType must not be null, since a switch on a null String throws NullPointerException;
        // any type outside the four cases keeps this key and gets whatever that lookup returns
        // with fallback -1.
        String key = "meaningless_place_holder";
        switch (adType) {
            case "banner":
                key = "adsdk_memory_limit_banner";
                break;
            case "rewarded":
                key = "adsdk_memory_limit_rewarded";
                break;
            case "mrec":
                key = "adsdk_memory_limit_mrec";
                break;
            case "interstitial":
                key = "adsdk_memory_limit_inter";
                break;
        }
        return getInt(key, -1);
    }

    /**
     * Resolution order: debug mode forces 2. Otherwise the manifest meta-data value is used when
     * it is 0, 1, 2 or 3, and failing that the remote "adsdk_log_level" setting with fallback 0.
     * Meta-data of 5 is ignored and the remote value wins; a failure reading the meta-data is
     * printed and falls through the same way.
     */
    public static int getEventLevel(){
        if (OxAdSdkManager.getInstance().isDebugEnabled()) {
            return 2;
        }
        try {
            int  level =  AppUtils.getIntMeta(OxAdSdkManager.getInstance().getContext(), META_OX_SDK_EVENT_LEVEL) ;
            AdLog.logDebug("ox.sdk.event.level : "+ level);
            if (level==0||level==1||level==2||level==3) {
                AdLog.logDebug("return : "+ level);
                return level;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return getInt("adsdk_log_level", 0);
    }


    private static int getEventsBannedAdFormats() {
        return getInt("adsdk_events_banned_ad_formats", 0);
    }

    /**
     * Treats the setting as a bitmask and needs every bit of adFlag set: with 6 (binary 110), flag
     * 2 gives true, flag 1 gives false, and flag 3 gives false because bit 1 is clear. Zero or
     * below bans nothing.
     */
    public static boolean isEventsBanned(int adFlag) {
        int bannedFormats = getEventsBannedAdFormats();
        if (bannedFormats <= 0) {
            return false;
        }
        return (bannedFormats & adFlag) == adFlag;
    }
    /**
     * Expects a JSON array of strings and drops empty entries; a parse error is printed and the
     * list keeps what was added before it. Never returns null, and an empty setting yields an
     * empty list.
     */
    public static List<String> getKeywords()  {
        List<String> result = new ArrayList<>();
        String keywords = getString("adsdk_keywords", null);
        if (TextUtils.isEmpty(keywords)) {
            return result;
        }
        try {
            JSONArray jsonArray = new JSONArray(keywords);
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);
                if (!TextUtils.isEmpty(s)) {
                    result.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static int getAllowedKeywordType() {
        return getInt("adsdk_keyword_type", 0);
    }


    public static String getNative2InterIds() {
        return getString("adsdk_native_interstitial_id", "");
    }

    public static String getNative2BannerId() {
        return getString("adsdk_native_banner_id", "");
    }
    public static String getDisableInterIds() {
        return getString("ad_disable_inter_Ids", "");
    }
    public static String getAddInterIds() {
        return getString("ad_add_inter_Ids", "");
    }
    public static String getDisableRVIds() {
        return getString("ad_disable_rv_Ids", "");
    }
    public static String getAddRVIds() {
        return getString("ad_add_rv_Ids", "");
    }


    public static int getDaysOfNewUser() {
        return getInt("adsdk_days_of_new_user", 1);
    }
}
