package com.adsdk.core;

/**
 * The app's listener of a format helper; each event does nothing unless overridden.
 */
public class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(String adUnitId, String error) {
    }

    public void onAdDisplayed() {
    }

    public void onAdDisplayFailed(String adUnitId, String error) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
