/*
 * Relays Yandex native ad events to the AdMob mediation callback, translating each one into its
 * AdMob counterpart.
 */
package bridge

import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAdEventListener

class NativeAdEventBridge(
    private val adMobListener: MediationNativeAdCallback
) :
    NativeAdEventListener {

    override fun onAdClicked() {
        adMobListener.reportAdClicked()
    }

    /**
     * Leaving the app is reported as opened, then as left application.
     */
    override fun onLeftApplication() {
        adMobListener.onAdOpened()
        adMobListener.onAdLeftApplication()
    }

    /**
     * Returning to the app closes what onLeftApplication opened.
     */
    override fun onReturnedToApplication() {
        adMobListener.onAdClosed()
    }

    override fun onImpression(impressionData: ImpressionData?) {
        adMobListener.reportAdImpression()
    }

}
