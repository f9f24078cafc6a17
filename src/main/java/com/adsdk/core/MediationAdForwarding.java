package com.adsdk.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

/**
 * What the four loaders of AdmobMediationAdapter share: the ad unit they load and the forwarding
 * of the AdMob ad's events to the callback that AdMob answered onSuccess with.
 */
final class MediationAdForwarding {
    /**
     * The server parameter that names the ad unit: AdMob hands a custom adapter the text set for
     * it in the AdMob UI under "parameter", and here that text is the ad unit id itself.
     */
    static final String AD_UNIT_ID_KEY = "parameter";

    private MediationAdForwarding() {
    }

    static String adUnitId(MediationAdConfiguration adConfiguration) {
        return adConfiguration.getServerParameters().getString(AD_UNIT_ID_KEY);
    }

    /**
     * Banner and native ads: a failed load goes to the load callback; the ad's events go to
     * adCallback, which the loader sets from onSuccess.
     */
    static class Listener extends AdListener {
        private final MediationAdLoadCallback<?, ?> loadCallback;
        MediationAdCallback adCallback;

        Listener(MediationAdLoadCallback<?, ?> loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            loadCallback.onFailure(error);
        }

        @Override
        public void onAdImpression() {
            adCallback.reportAdImpression();
        }

        @Override
        public void onAdClicked() {
            adCallback.reportAdClicked();
        }

        @Override
        public void onAdOpened() {
            adCallback.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            adCallback.onAdClosed();
        }
    }

    /**
     * Interstitial and rewarded ads: showing counts as opened and dismissing as closed.
     */
    static class FullScreen extends FullScreenContentCallback {
        private final MediationAdCallback adCallback;

        FullScreen(MediationAdCallback adCallback) {
            this.adCallback = adCallback;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            adCallback.onAdOpened();
        }

        @Override
        public void onAdImpression() {
            adCallback.reportAdImpression();
        }

        @Override
        public void onAdClicked() {
            adCallback.reportAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            adCallback.onAdClosed();
        }
    }
}
