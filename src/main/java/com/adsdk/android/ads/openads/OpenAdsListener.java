package com.adsdk.android.ads.openads;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of an app-open ad.
 */
public class OpenAdsListener extends AdEventListener {
}
