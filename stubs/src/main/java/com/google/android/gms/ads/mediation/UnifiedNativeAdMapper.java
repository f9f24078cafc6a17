// Stand-in for Google Mobile Ads' mediation native ad: the assets an adapter maps from its ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Only four assets here; the real mapper also holds images, price, store, rating and advertiser.
 */
public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private NativeAd.Image icon;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }
}
