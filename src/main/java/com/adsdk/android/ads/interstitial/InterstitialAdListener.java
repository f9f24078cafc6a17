package com.adsdk.android.ads.interstitial;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of an interstitial ad.
 */
public class InterstitialAdListener extends AdEventListener {
}
