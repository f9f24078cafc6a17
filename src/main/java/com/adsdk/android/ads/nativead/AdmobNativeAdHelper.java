/*
 * Loads a native ad with the Google Mobile Ads AdLoader, trying the configured ad unit ids one by
 * one until one fills, then binds the ad into a NativeAdView built from the inherited view binder.
 * loadAdInternal resets the layer index and calls loadCurrentLayer, whose forNativeAd callback
 * keeps the filled ad and whose shared adListener moves on to the next id when a load fails. The
 * loaded ad and its view sit in two fields that showAd, hideAd, isReady and destroyAd read. Load,
 * click, close and impression events go to AdEventReporter and the inherited internal listener,
 * each tagged with the request's mTag.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeAdHelper extends OxNativeAdHelper {
    /**
     * The ad from the last successful load; readiness is judged by this field alone, and it is
     * destroyed before being replaced or cleared.
     */
    public NativeAd nativeAd;
    /**
     * The view built for nativeAd; it stays null when no view binder was set, so isReady can be
     * true while showAd still reports "Ad Not Ready".
     */
    public NativeAdView nativeAdView;

    public AdmobNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        // The SDK ad is destroyed before the references are dropped, so isReady is false
        // afterwards and the base class can then clear the listener and status.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        nativeAdView = null;
        super.destroyAd();

    }

    @Override
    public boolean isReady() {
        return nativeAd != null;
    }

    @Override
    public void loadAdInternal(String placement) {
        // The base call stamps mRequestTimestamp and mTag first; the load callbacks use these to
        // compute durations and tag events.
        super.loadAdInternal(placement);
        this.placement = placement;
        // Reset to -1 because loadCurrentLayer increments before indexing, so the first request
        // uses id 0.
        layers = -1;
        AdLog.logDebug("Request AdmobNativeAdHelper ，" + placement+", mAdUnitIds : "+mAdUnitIds.toString());
        loadCurrentLayer();
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    @Override
    public void showAd(final ViewGroup container, String placement) {
        // Restriction is checked before readiness, so a restricted show is reported as such even
        // when an ad is loaded.
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (nativeAdView == null) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (container == null) {
            clientInvokingShowAd(placement, "Ad Container Not Found");
            return;
        }


        // A null error code records a show request that passed the checks.
        clientInvokingShowAd(placement, null);
        // A view can have only one parent. An already attached view is just unhidden after hideAd,
        // without re-adding it or logging another showing.
        if (nativeAdView.getParent() != null){
            if (nativeAdView.getVisibility() == View.GONE){
                nativeAdView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Old children are cleared so the container holds only this ad view.
        container.removeAllViews();
        container.addView(nativeAdView);
        nativeAdView.setVisibility(View.VISIBLE);
        // The base showAd stores the placement in mShowPlacement, which the paid-event listener
        // reports, and logs the showing.
        super.showAd(container, placement);
    }

    @Override
    public void hideAd() {
         if (nativeAdView != null){
             // A view that is not attached is left alone; showAd will attach it.
             if (nativeAdView.getParent() != null){
                 nativeAdView.setVisibility(View.GONE);
             }
         }
    }

    /**
     * Precondition: mAdUnitIds must hold at least layers + 2 ids, since the index is incremented
     * and then read. Example with three ids: layers goes 0, 1, 2 on successive failures, and
     * isLastLayers becomes true only at 2.
     */
    public final void loadCurrentLayer() {
        layers = layers + 1;
        isLastLayers = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobNativeAdHelper frequency " + layers + ", id = " + adUnitId);
        // The application context is used, so the loader does not hold the activity.
        AdLoader adLoader = new AdLoader.Builder(mActivity.getApplicationContext(), adUnitId)
                .forNativeAd(
                        loadedAd -> {
                            // The ad held from an earlier load is released before it is replaced.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = loadedAd;
                            // With no view binder this is null, but the load is still reported as
                            // a success below.
                            nativeAdView = createNativeAdView(mActivity.getApplicationContext(), nativeAd);
                            // The paid listener is set on each new ad so revenue events reach
                            // AdEventReporter.
                            nativeAd.setOnPaidEventListener(paidEventListener);
                            ResponseInfo responseInfo = loadedAd.getResponseInfo();
                            String adapterName = (responseInfo != null) ? responseInfo.getMediationAdapterClassName() : null;
                            if (mInternalAdListener != null) {
                                // Null, zero and 0.0 arguments fill the fields of the shared
                                // callback signature that this path leaves empty.
                                mInternalAdListener.onAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, adapterName, null, 0, 0L, null, 0.0);
                            }
                            AdEventReporter.postAdAdapterLoaded("native", adUnitId, placement, getDuration(mRequestTimestamp), null, adapterName, null, 0, 0L, null, 0.0, mTag);
                        }
                )
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();


        AdRequest.Builder builder = new AdRequest.Builder();
        trackAdAdapterRequest("native");
        adLoader.loadAd(builder.build());

    }


    /**
     * One listener instance serves every layer; it reads adUnitId, placement and layers when each
     * callback fires, so it always reflects the id of the latest request.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // Adapter name is looked up defensively because the ad or its response info may be
            // missing when the callback fires.
            ResponseInfo responseInfo = (nativeAd != null) ? nativeAd.getResponseInfo() : null;
            String adapterName = (responseInfo != null) ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClicked("native", adUnitId, placement, null, adapterName, null, 0, null, 0.0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClicked(adUnitId, placement, null, adapterName, null, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = (nativeAd != null) ? nativeAd.getResponseInfo() : null;
            String adapterName = (responseInfo != null) ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.postAdAdapterClose("native", adUnitId, placement, null, adapterName,
                    null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdClosed(adUnitId, placement, null, adapterName, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp));
            }
        }


        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Every failure is logged to AdEventReporter below, but the internal listener hears
            // only the final one.
            if (mInternalAdListener != null && isLastLayers) {
                // Only the last id's failure reaches the tracker, so the app gets onAdLoadFailed
                // once, after every id failed.
                mInternalAdListener.onAdLoadFailed(adUnitId, loadAdError.getCode() + "", loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            AdEventReporter.logAdAdapterFailed("native", adUnitId, placement, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);
            // fall back to the next ad unit id, if any is left
            if (layers < mAdUnitIds.size() - 1) {
                loadCurrentLayer();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = (nativeAd != null) ? nativeAd.getResponseInfo() : null;
            String adapterName = (responseInfo != null) ? responseInfo.getMediationAdapterClassName() : null;
            // An impression is what counts as displayed; forwarding it as onAdDisplayed stamps
            // mShowingTimestamp in the base listener.
            AdEventReporter.postAdAdapterShown("native", adUnitId, placement, null, adapterName,
                    null, 0, 0L, null, 0.0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdDisplayed(adUnitId, placement, null, adapterName, null, 0, 0L, null, 0.0);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdOpened();
            }
        }
    };

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // "unknown" is reported instead of null when no adapter name can be read.
            String adapterName = (nativeAd != null && nativeAd.getResponseInfo() != null) ? nativeAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdEventReporter.logAdmobImpressionRevenue(adUnitId, "native", adapterName, adValue, mShowPlacement);

        }
    };

    public final NativeAdView createNativeAdView(Context context, NativeAd nativeAd) {
        // Without a binder there is no layout to inflate, so no view is built.
        if (mViewBinder == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the layout can be wrapped by the NativeAdView.
        View adView = inflater.inflate(mViewBinder.getLayoutId(), null);
        NativeAdView nativeAdView = new NativeAdView(context);

        nativeAdView.addView(adView);


        // Each asset is optional: ids that are not found in the layout are skipped, and only the
        // views found are registered with the NativeAdView.
        TextView titleView = nativeAdView.findViewById(mViewBinder.getTitleId());
        if (titleView != null) {
            titleView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(titleView);
        }
        TextView messageView = nativeAdView.findViewById(mViewBinder.getBodyId());
        if (messageView != null) {
            messageView.setText(nativeAd.getBody());
            nativeAdView.setBodyView(messageView);
        }
        TextView actionView = nativeAdView.findViewById(mViewBinder.getActionId());
        if (actionView != null) {
            actionView.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(actionView);
        }
        ImageView iconView = nativeAdView.findViewById(mViewBinder.getIconId());
        if (iconView != null) {
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            // The icon view is registered even when the ad has no icon image, keeping it clickable
            // as an asset.
            nativeAdView.setIconView(iconView);
        }
        MediaView mediaView = toMediaView(nativeAdView.findViewById(mViewBinder.getMediaId()));
        if (mediaView != null) {
            nativeAdView.setMediaView(mediaView);
        }
        // The ad is bound last, after all asset views found have been registered on the view.
        nativeAdView.setNativeAd(nativeAd);
        return nativeAdView;
    }


    // A placeholder that is not a MediaView is hidden and a MediaView is inserted right after it.
    public static MediaView toMediaView(View view) {
        if (view == null) {
            return null;
        }

        if (view instanceof MediaView) {
            return (MediaView) view;
        }

        Context context = view.getContext();
        // The placeholder's layout params are reused and the MediaView goes at index + 1, so it
        // takes the placeholder's place in the parent.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        MediaView mediaView = new MediaView(context.getApplicationContext());
        // The placeholder must already have a ViewGroup parent for the MediaView to be inserted.
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        view.setVisibility(View.INVISIBLE);
        parent.addView(mediaView, index + 1, layoutParams);
        return mediaView;
    }
}
