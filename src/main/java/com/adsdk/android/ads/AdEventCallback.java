/*
 * Abstract hooks the host app supplies: install age in days, a token set, and an optional event
 * listener.
 */
package com.adsdk.android.ads;

import android.os.Bundle;

public abstract class AdEventCallback {
    public abstract int getDayCountSinceInstall();

    public abstract OxAdjustTokens getAdjustTokens();

    public void onTrackEvent(String category, Bundle eventParams) {
    }
}
