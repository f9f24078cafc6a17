/*
 * Declares a banner ad's operations: showing into a container, optionally with a placement,
 * hiding, and starting or stopping auto-refresh.
 */
package com.adsdk.android.ads.base;

import android.view.ViewGroup;

import com.adsdk.core.AdDisplay;

public interface IBannerAd extends AdDisplay {

    void showAd(ViewGroup viewGroup,String placement);


    @Override
    public void showAd(ViewGroup viewContainer) ;

    @Override
    public void hideAd();

    void startAutoRefresh();

    void stopAutoRefresh();
}
