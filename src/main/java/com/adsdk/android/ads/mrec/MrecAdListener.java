package com.adsdk.android.ads.mrec;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of a MREC, which can also expand and collapse.
 */
public class MrecAdListener extends AdEventListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
