package com.adsdk.android.ads.util;

/**
 * The result of an Amazon bid: the bid response, or the error, which the MAX units hand to MAX.
 */
public interface ApsAdCallback {
    void onSuccess(Object response);

    void onFailure(Object error);
}
