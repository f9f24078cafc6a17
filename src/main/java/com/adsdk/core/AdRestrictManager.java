package com.adsdk.core;

import android.text.TextUtils;

/**
 * Answers true for an ad format that the stored restriction (LocalSettings' ad_restrict, a comma
 * list of formats such as "banner,rewarded") names: such a format is neither loaded nor shown.
 */
public class AdRestrictManager {
    private static final AdRestrictManager instance = new AdRestrictManager();

    public static AdRestrictManager getInstance() {
        return instance;
    }

    public boolean isRestricted(String adFormat) {
        String restrict = LocalSettings.getInstance().getAdRestrict();
        if (TextUtils.isEmpty(restrict)) {
            return false;
        }
        for (String format : restrict.split(",")) {
            if (format.trim().equals(adFormat)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoadRestricted(String adFormat) {
        return isRestricted(adFormat);
    }

    public boolean isShowRestricted(String adFormat) {
        return isRestricted(adFormat);
    }
}
