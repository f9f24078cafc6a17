package com.adsdk.android.ads.banner;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of a banner, which can also expand and collapse.
 */
public class BannerAdListener extends AdEventListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
