/*
 * Loads an AdMob medium-rectangle ad by trying a list of ad unit ids in order, and places the
 * loaded AdView into a container the caller supplies. loadAdInternal resets the layer index and
 * calls loadLayer. loadLayer moves to the next id, swaps in a fresh AdView and requests an ad. The
 * shared adListener marks the ad loaded and reports events; on a load failure it tries the next id
 * while ids remain. showAd checks the show restriction and the memory limit, then moves the view
 * into the container, and the autoRefresh flag decides whether the view is resumed or left paused.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class AdmobMrecAdHelper extends OxMrecAdHelper {

    public AdView adView;
    /**
     * Written by listener callbacks and read by isReady; cleared at each new load, on a load
     * failure and on destroy.
     */
    public volatile boolean adLoaded;
    /**
     * When false, showAd leaves the AdView paused; only startAutoRefresh sets it back to true.
     */
    public boolean autoRefresh = true;

    public AdmobMrecAdHelper(Activity activity, String position) {
        super(activity, position);
    }

    @Override
    public void hideAd() {
        if (adView == null) {
            return;
        }
        // Hiding keeps the view attached to its parent and only pauses it, so a later showAd can
        // reuse it.
        adView.setVisibility(View.GONE);
        pauseAd();
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        // Nulling the field makes later hide, pause and show calls return early instead of
        // touching a destroyed view.
        adView = null;
        adLoaded = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    public void startAutoRefresh() {
        autoRefresh = true;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        pauseAd();
    }

    @Override
    public void loadAdInternal(String position) {
        super.loadAdInternal(position);
        adLoaded = false;
        // Starting at -1 lets the increment in loadLayer select index 0, the first id.
        layers = -1;
        placement = position;
        AdLog.logDebug("Request AdMobMrecAdHelper ，" + position + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadLayer();
    }

    @Override
    public void showAd(ViewGroup viewContainer) {
        showAd(viewContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (AdRestrictManager.getInstance().isShowRestricted("mrec")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // The show call is reported, with "Ad Not Ready" as the reason when nothing is loaded, but
        // the view is still attached afterwards.
        clientInvokingShowAd(placement, isReady() ? null : "Ad Not Ready");
        // At the memory limit the call is only logged, so the view is not moved into the
        // container.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventReporter.logMemoryLimited("mrec", adUnitId, placement, this.mTag);
            return;
        }

        if (autoRefresh) {
            adView.resume();
        }

        adView.setVisibility(View.VISIBLE);
        // An Android View can have only one parent, so the view is detached from any earlier
        // container before addView.
        ViewParent viewParent = adView.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeView(adView);
        }

        // Clearing the container first leaves this AdView as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        super.showAd(adContainer, placement);
    }

    public final void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    // Requests the next ad unit id in the waterfall.
    public final void loadLayer() {
        // With three ids, layers goes 0, 1, 2 and isLastLayers becomes true only at 2; the list
        // must hold at least layers + 1 ids or get fails.
        layers++;
        isLastLayers = !mAdUnitIds.isEmpty() && layers == (mAdUnitIds.size() - 1);
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdMobMrecAdHelper frequency " + layers + ", id  = " + adUnitId);

        // The previous layer's view is destroyed before it is replaced, so the helper keeps one
        // live AdView.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // The new view starts paused and is resumed only by showAd when autoRefresh is set, or by
        // startAutoRefresh.
        pauseAd();
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        // 设置监听
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);
        AdRequest request = new AdRequest.Builder().build();
        trackAdAdapterRequest("mrec");
        adView.loadAd(request);
    }

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            String networkName = "unknown";
            // The network name stays "unknown" when there is no view or no response info.
            if (null != adView && null != adView.getResponseInfo()) {
                networkName = adView.getResponseInfo().getMediationAdapterClassName();
            }
            AdEventReporter.logAdmobImpressionRevenue(adUnitId, "mrec", networkName,
                    adValue, mShowPlacement);
        }
    };


    public final AdListener adListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Code to be executed when an ad finishes loading.
            adLoaded = true;
            // Every layer's AdView gets this same listener, so adView here is the view of the
            // current layer.
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterCls = null;
            if (responseInfo != null) {
                adapterCls = responseInfo.getMediationAdapterClassName();
            }
            if (mInternalAdListener != null && adView != null) {
                // The trailing arguments are passed as null or zero, and both the listener and the
                // reporter get the time since mRequestTimestamp.
                mInternalAdListener.onAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, adapterCls, null, 0, 0L, null, 0.0);
            }
            AdEventReporter.postAdAdapterLoaded("mrec", adUnitId, placement, getDuration(mRequestTimestamp),
                    null, adapterCls, null, 0, 0L, null, 0.0, mTag);

        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Code to be executed when an ad request fails.
            adLoaded = false;
            // The failure is reported for each id that fails, not only for the last one.
            AdEventReporter.logAdAdapterFailed("mrec", adUnitId, placement, adError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdLoadFailed(adUnitId, adError.getCode() + "", adError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // With three ids, a failure at layer 1 requests layer 2; a failure at layer 2 stops
            // here with adLoaded still false.
            if (layers < (mAdUnitIds.size() - 1)) {
                loadLayer();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterCls = null;
            if (responseInfo != null) {
                adapterCls = responseInfo.getMediationAdapterClassName();
            }
            // The reporter gets the load placement, while the listener below gets mShowPlacement,
            // the placement of the show.
            AdEventReporter.postAdAdapterShown("mrec", adUnitId, placement, null, adapterCls,
                    "", 0, 0L, null, 0.0, mTag, mTag);
            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, mShowPlacement, null, adapterCls, "",
                        0, 0L, null, 0.0);
            }

        }


        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterCls = null;
            if (responseInfo != null) {
                adapterCls = responseInfo.getMediationAdapterClassName();
            }
            // Clicks are reported in the same way as impressions, with the adapter class taken
            // from the current response.
            AdEventReporter.postAdAdapterClicked("mrec", adUnitId, placement, null, adapterCls, null,
                    0, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.onAdClicked(adUnitId, mShowPlacement, null, adapterCls, null,
                        0, null, 0.0);
            }

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterCls = null;
            if (responseInfo != null) {
                adapterCls = responseInfo.getMediationAdapterClassName();
            }
            // The close duration is measured from mShowingTimestamp, not from the request time.
            AdEventReporter.postAdAdapterClose("mrec", adUnitId, placement, null, adapterCls, "",
                    0, 0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(adUnitId, placement, null, adapterCls, "",
                        0, 0L, null, 0.0, getDuration(mShowingTimestamp));

            }
        }
    };
}
