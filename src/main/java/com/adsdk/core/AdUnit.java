package com.adsdk.core;

/**
 * A full-screen MAX unit of the interstitial waterfall: shown, reported as loaded, destroyed,
 * checked and given extra parameters.
 */
public abstract class  AdUnit extends BaseAdRequest {

    public abstract void show(String placement);

    public abstract void reportLoaded();

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract void setExtraParameter(String key, String value);

    public boolean isShowable() {
        return isLoaded();
    }
}
