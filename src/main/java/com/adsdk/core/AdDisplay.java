/*
 * Contract for showing an ad inside a given view group and hiding it again.
 */
package com.adsdk.core;

import android.view.ViewGroup;

public interface AdDisplay {
    void showAd(ViewGroup viewGroup);

    void hideAd();
}
