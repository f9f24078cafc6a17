package com.adsdk.core;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

/**
 * One request of a MAX waterfall: an ad unit id at its index, loaded through loadAd and answered
 * to an AdLoadListener, which TaskDispatcher runs.
 */
public abstract class BaseAdRequest {
    /** The ad unit id. */
    public String adUnitId;
    /** The request's index in its waterfall. */
    public int layer;
    /** The owning helper's tag of the load round. */
    public long loadTag;
    /** The owning helper's tag of the show. */
    public long showTag;
    /** The loaded ad. */
    public MaxAd maxAd;
    /** The loaded ad's creative id. */
    public String creativeId;
    /** Set once the ad has been hidden: later load results skip the internal listener. */
    public boolean disabled;

    public interface AdLoadListener {
        void onAdLoaded(BaseAdRequest request);

        void onAdLoadFailed(BaseAdRequest request, String errorMessage);
    }

    public abstract void loadAd(AdLoadListener listener);

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setShowTag(long showTag) {
        this.showTag = showTag;
    }

    /**
     * Whether this request's ad unit id is in the comma list of disabled ids.
     */
    public boolean isIdDisabled(String disabledIds) {
        if (TextUtils.isEmpty(disabledIds)) {
            return false;
        }
        for (String id : disabledIds.split(",")) {
            if (id.trim().equals(adUnitId)) {
                return true;
            }
        }
        return false;
    }
}
