// Stand-in for Amazon Publisher Services' bid request: a bid for a slot with a UUID succeeds and
// one without fails, answered on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size == null || size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
                callback.onFailure(new AdError(1, "No slot for the bid request"));
            } else if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(2, "APS is not registered"));
            } else {
                callback.onSuccess(new DTBAdResponse(size));
            }
        });
    }
}
