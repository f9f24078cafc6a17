/*
 * Base for ad helpers that holds the ad unit IDs, the retry limit, load and show bookkeeping, and
 * a reaction to network changes. The constructor splits the comma list and reads the retry limit
 * from remote config. It registers the network callback only for interstitial, rewarded and native
 * subclasses, and destroyAd removes it again. loadAd initializes the SDK when needed and then
 * hands off to the subclass's loadAdInternal, which the network callback also calls after a
 * reconnect.
 */
package com.adsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseAdHelper {
    protected static final String separateChart = ",";
    private final static String TAG = "OxAdHelper";
    protected List<String> mAdUnitIds = new ArrayList<>();
    public String adUnitId;
    protected Activity mActivity;
    protected String mCreativeId;
    protected String mLoadPlacement;
    protected String mShowPlacement;
    protected int mRetryAttempt;
    protected boolean mDisplayCalled;
    protected long mShowingTimestamp;
    protected String mNetworkName;
    protected long mRequestTimestamp;
    protected int layers = -1;
    protected boolean isLastLayers = false;
    protected long mTag;
    protected String placement;
    protected String mAdStatus = "Ad is idle";
    protected long mLastShowFailedTimestamp = 0;
    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);
    protected String mErrorCode = "";

    protected int mMaxRetryAttempt;

    public BaseAdHelper(final Activity activity, String unitIdList) {
        mActivity = activity;
        if (!TextUtils.isEmpty(unitIdList))
            mAdUnitIds.addAll(Arrays.asList(unitIdList.replaceAll(" ", "").split(separateChart)));

        mMaxRetryAttempt = OxRemoteConfigHelper.getReloadTime();
        // A negative value from remote config falls back to 6; zero is kept as is.
        if (mMaxRetryAttempt < 0) {
            mMaxRetryAttempt = 6;
        }
        // The callback field is already set here, because instance field initializers run before
        // the constructor body.
        registerNetworkListener();
    }

    public void setExtraParametersForMax(String key, String value) {

    }

    /*-----------ConnectivityManager----------*/
    private final NetworkChangeListener callback =
            new NetworkChangeListener() {
                @Override
                public void onNetworkChanged(boolean connectivity) {
                    // bit 1: ad is ready, bit 0: network connected
                    int state = isReady() ? 1 : 0;
                    // Not ready and connected gives (0 << 1) | 1 = 1. States 2 and 3, where the ad
                    // is ready, match no case and leave pending messages alone.
                    state = (state << 1) | (connectivity ? 1 : 0);
                    AdLog.logDebugWithTag(TAG, "ConnectivityEngine Network Change ，connectivity : " + connectivity + ",state : " + state);
                    AdLog.logDebugWithTag(TAG, "isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
                    switch (state) {
                        case 0:
                            //remove load message
                            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(BaseAdHelper.this);

                            break;
                        case 1:

                            //remove load message
                            MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(BaseAdHelper.this);

                            // isReload is false in this class, so only an overriding subclass
                            // reloads; the retry count restarts at 0 and the last load placement
                            // is reused.
                            if (isReload()) {//reload ad
                                mRetryAttempt = 0;
                                loadAdInternal(mLoadPlacement);
                            }
                            break;
                    }
                }
            };

    /**
     * Appends the current status to a show-failure message, so "No fill" becomes "No fill, Reason:
     * Ad is idle", and records the failure time. A null message returns null and leaves the time
     * unchanged.
     */
    public String appendLimitation(String message) {
        if (message == null) return null;
        String result = message + ", Reason: " + mAdStatus;
        mLastShowFailedTimestamp = System.currentTimeMillis();
        return result;
    }

    public boolean isReload() {
        return false;
    }

    public final void registerNetworkListener() {
        // Other subclasses never receive network changes; removing their unregistered callback in
        // destroyAd does nothing.
        if (this instanceof OxInterstitialAdHelper || this instanceof OxRewardedAdHelper || this instanceof OxNativeAdHelper) {
            AdLog.logDebugWithTag(TAG, "ConnectivityEngine registerNetworkChangeListener");
            NetworkMonitor.getInstance().addListener(callback);
        }
    }

    public abstract boolean isReady();

    /**
     * Only a null error resets the last show-failure time.
     */
    public void clientInvokingShowAd(String placement, String error) {
        if (error == null)
            mLastShowFailedTimestamp = 0;
    }


    public abstract void loadAdInternal(String placement);

    public void destroyAd() {
        NetworkMonitor.getInstance().removeListener(callback);
    }
    /*-----------ConnectivityManager----------*/

    public void trackAdAdapterRequest(String networkName) {
        AdEventReporter.logAdAdapterRequest(networkName, adUnitId, placement, layers, mTag);
    }

    public void loadAd(String placement) {
        // Keywords are configured on every call; before SDK initialization the load is deferred to
        // the initialization callback.
        KeywordsAndUserPropertiesManager.getInstance().configApplovinKeywords();
        if (!OxAdSdkManager.getInstance().isSdkInitialized()) {
            OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdInternal(placement));
        } else {
            loadAdInternal(placement);
        }
    }

    /**
     * 二分法查找插入位置，按收益从高到低排序
     */
    public int findInsertPosition(BaseAdRequest request, CopyOnWriteArrayList<? extends BaseAdRequest> array) {
        // The list must be sorted by descending revenue, and a request goes after entries of equal
        // revenue. For [5, 3, 1] and 3, mid 1 fails 3 > 3 so low becomes 2, then mid 2 passes 3 >
        // 1 so high becomes 2, returning 2. An empty list returns 0, and if anything throws, the
        // low reached so far is returned.
        int low = 0;
        try {
            int high = array.size();
            while (low < high) {
                int mid = (low + high) / 2;
                if (request.getMaxAd().getRevenue() > array.get(mid).getMaxAd().getRevenue()) {
                    high = mid;
                } else {
                    low = mid + 1;
                }
            }
        } catch (Throwable e) {
            AdLog.logDebugWithTag(TAG, e.getMessage());
        }
        return low;
    }

    public long getDuration(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public enum LoadStatus {
        RUNNING,
        IDLE
    }
}
