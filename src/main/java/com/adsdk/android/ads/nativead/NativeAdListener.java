package com.adsdk.android.ads.nativead;

import com.adsdk.core.AdEventListener;

/**
 * The app's listener of an native ad.
 */
public class NativeAdListener extends AdEventListener {
}
