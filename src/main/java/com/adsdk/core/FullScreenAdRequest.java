package com.adsdk.core;

/**
 * Full-screen requests extend loading with show, revenue reporting, destroy and extra-parameter
 * setting.
 */
public abstract class  FullScreenAdRequest extends BaseAdRequest {

    public abstract void showAd(String placement);

    public abstract void reportRevenue();

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract void setExtraParameter(String key, String value);
}
