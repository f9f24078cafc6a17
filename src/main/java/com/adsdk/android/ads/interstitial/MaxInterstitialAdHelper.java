package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.InternalAdListener;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdUnit;
import com.adsdk.core.AdUnitEntry;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.BaseAdRequest;
import com.adsdk.core.InterstitialAdUnit;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.core.NativeInterstitialAd;
import com.adsdk.core.TaskDispatcher;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Interstitial helper that keeps loaded ads in `cacheAds` and shows them from the head of that
 * list. Ads are loaded by a parallel waterfall built from the configured and remotely supplied
 * unit ids.
 */
public class MaxInterstitialAdHelper extends OxInterstitialAdHelper {
    public final CopyOnWriteArrayList cacheAds = new CopyOnWriteArrayList();
    public AdUnit currentAd;

    public MaxInterstitialAdHelper(Activity activity, String str) {
        super(activity, str);
    }

    @Override
    public void destroyAd() {
        AdUnit adUnit = this.currentAd;
        if (adUnit != null) {
            adUnit.destroy();
            this.currentAd = null;
        }
        for (Object obj : this.cacheAds) {
            ((AdUnit) obj).destroy();
        }
        this.cacheAds.clear();
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        if (this.cacheAds.isEmpty()) {
            return false;
        }
        ArrayList arrayList = new ArrayList();
        boolean z = false;
        for (Object obj : this.cacheAds) {
            AdUnit adUnit = (AdUnit) obj;
            if (adUnit.isShowable()) {
                z = true;
            } else {
                adUnit.destroy();
                arrayList.add(adUnit);
            }
        }
        // Stale ads are removed in one `removeAll` after the loop. The for-each runs over a
        // copy-on-write snapshot, and this avoids copying the array once per removal.
        if (!arrayList.isEmpty()) {
            this.cacheAds.removeAll(arrayList);
        }
        return z;
    }

    @Override
    public void loadAdInternal(String str) {
        AdLog.logDebug("loadAdInternal cacheAds size is " + this.cacheAds.size());
        this.isReturn = false;
        // `loadFirstCachedAd` sets the status to RUNNING, so any cached ad makes the check below
        // return before a new waterfall starts.
        if (!this.cacheAds.isEmpty()) {
            loadFirstCachedAd();
        }
        if (BaseAdHelper.LoadStatus.RUNNING == this.loadStatus) {
            return;
        }
        super.loadAdInternal(str);
        this.isLoading = true;
        this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
        this.placement = str;
        // Starts at -1 so that the first request that reports back brings `layers` to 0.
        this.layers = -1;
        this.isLastLayers = false;
        runLoadTasks(getRequestAdUnitIds());
    }

    @Override
    public void setExtraParametersForMax(String str, String str2) {
        CopyOnWriteArrayList copyOnWriteArrayList = this.cacheAds;
        if (!copyOnWriteArrayList.isEmpty()) {
            for (Object obj : copyOnWriteArrayList) {
                ((AdUnit) obj).setExtraParameter(str, str2);
            }
        }
        // Stored so that ad units created later get the same parameter. The loop above covers
        // units already cached.
        mMaxExtraParameterMap.put(str, str2);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String str) {
        // A true result from the restrict manager means showing is refused.
        if (AdRestrictManager.getInstance().canShowAd("interstitial")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
        } else if (!isReady()) {
            clientInvokingShowAd(str, "Ad Not Ready");
        } else if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventReporter.logMemoryLimited("interstitial", adUnitId, str, mTag);
            notifyShowFailure(str, "Memory limit reached");
        } else {
            CopyOnWriteArrayList copyOnWriteArrayList = this.cacheAds;
            if (!copyOnWriteArrayList.isEmpty()) {
                AdLog.logDebug("show start,cacheAds size is " + copyOnWriteArrayList.size());
                // Takes the head of the cache. Its position was chosen by `findInsertPosition`
                // when it was added.
                AdUnit adUnit = (AdUnit) copyOnWriteArrayList.remove(0);
                this.currentAd = adUnit;
                // `adUnitId` and `mCreativeId` are set before `clientInvokingShowAd` so that the
                // show report names this ad.
                adUnitId = adUnit.getAdUnitId();
                mCreativeId = this.currentAd.getAdLabel();
                this.currentAd.setLoadedTime(mTag);
                clientInvokingShowAd(str, null);
                super.showAd(str);
                AdLog.logDebug("show end,cacheAds size is " + copyOnWriteArrayList.size() + ", Revenue ==" + this.currentAd.getMaxAd().getRevenue() + ", AdUnitId " + this.currentAd.getAdUnitId());
                this.currentAd.show(str);
                return;
            }
            // Cleared so that the failure report does not carry an id from an earlier ad.
            adUnitId = "";
            clientInvokingShowAd(str, "ad is null");
        }
    }

    /**
     * An empty id list marks this as the last layer and reports that no ids were available. Ids
     * found in the native-to-interstitial string load as native ads; all others load as
     * interstitials.
     */
    public final List createAdUnits(List list, String str) {
        ArrayList arrayList = new ArrayList();
        if (list.isEmpty()) {
            this.isLastLayers = true;
            InternalAdListener adEventListener = mInternalAdListener;
            if (adEventListener != null) {
                adEventListener.onAdLoadFailed(adUnitId, "AdUnitIds size is 0", "AdUnitIds size is 0", placement, getDuration(mRequestTimestamp));
            }
        } else {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str2 = (String) it.next();
                arrayList.add(new AdUnitEntry(str2, str.contains(str2) ? "native" : "interstitial"));
            }
        }
        return arrayList;
    }

    public final List getRequestAdUnitIds() {
        // Order matters: copy the configured ids, drop disabled ones, put remote ids in front,
        // then skip ids that already have a cached ad.
        ArrayList arrayList = new ArrayList(this.mAdUnitIds);
        removeDisabledIds(arrayList);
        String native2InterIds = OxRemoteConfigHelper.getNative2InterIds();
        addRemoteIds(arrayList, native2InterIds);
        filterCachedIds(arrayList);
        AdLog.logDebug("Request MaxInterstitialAdHelper ，" + this.placement + ", mAdUnitIds : " + arrayList);
        return createAdUnits(arrayList, native2InterIds);
    }

    public final void removeDisabledIds(List list) {
        String disableInterIds = OxRemoteConfigHelper.getDisableInterIds();
        AdLog.logDebug("Request DisableInterIds : " + disableInterIds);
        if (!TextUtils.isEmpty(disableInterIds)) {
            for (String str : disableInterIds.split(",")) {
                if (!TextUtils.isEmpty(str)) {
                    List list2 = this.mAdUnitIds;
                    // The last configured id is never removed, so at least that id can still be
                    // requested. `mAdUnitIds` must be non-empty whenever a disable list is set.
                    if (!((String) list2.get(list2.size() - 1)).equals(str)) {
                        list.remove(str);
                    }
                }
            }
        }
    }

    // Walks the configured ids backwards so they end up at the front in their configured order.
    public final void addRemoteIds(List list, String native2InterIds) {
        String addInterIds = OxRemoteConfigHelper.getAddInterIds();
        AdLog.logDebug("Request AddInterIds : " + addInterIds);
        if (!TextUtils.isEmpty(addInterIds)) {
            String[] split = addInterIds.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!list.contains(split[i])) {
                    list.add(0, split[i]);
                }
            }
        }
        AdLog.logDebug("Request Native2InterIds : " + native2InterIds);
        // Runs after the add-ids pass, so native ids land ahead of those. For example, [A] with
        // add "X,Y" and native "N" becomes [N, X, Y, A]. Ids already in the list are not added
        // again.
        if (!TextUtils.isEmpty(native2InterIds)) {
            String[] split = native2InterIds.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!list.contains(split[i])) {
                    list.add(0, split[i]);
                }
            }
        }
    }

    /**
     * Builds one task per id, skipping the id currently in use. The tasks run at most
     * `getParallelTasks()` at a time.
     */
    public final void runLoadTasks(List list) {
        if (list.isEmpty()) {
            return;
        }
        int concurrentTasks = OxRemoteConfigHelper.getParallelTasks();
        AdLog.logDebug("concurrentTasks : " + concurrentTasks);
        TaskDispatcher taskDispatcher = new TaskDispatcher(concurrentTasks);
        ArrayList tasks = new ArrayList();
        ArrayList pendingIds = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            AdUnitEntry adUnitEntry = (AdUnitEntry) list.get(i);
            String id = adUnitEntry.getAdUnitId();
            String adFormat = adUnitEntry.getAdType();
            if (!id.equals(this.adUnitId)) {
                pendingIds.add(id);
                AdLog.logDebug("Add Task MaxInterstitialAdHelper frequency " + i + ", id = " + id);
                boolean z = false;
                if (!this.mAdUnitIds.isEmpty()) {
                    // Flags the final configured id; only interstitial units receive this flag.
                    z = id.equals(this.mAdUnitIds.get(this.mAdUnitIds.size() - 1));
                }
                AdUnit adUnit = adFormat.equals("interstitial") ? new InterstitialAdUnit(id, this.mActivity, this.placement, i, this.mMaxExtraParameterMap, this.mInternalAdListener, z, this.mReload, this.mTag) : new NativeInterstitialAd(id, this.mActivity, this.placement, i, this.mMaxExtraParameterMap, this.mInternalAdListener, this.mTag);
                tasks.add(new TaskDispatcher.AdTask(adUnit));
            } else if (list.size() == 1 && this.cacheAds.isEmpty()) {
                this.isLoading = true;
            }
        }
        taskDispatcher.submit(tasks, new TaskDispatcher.TaskCallback() {
            @Override
            public void onFailed(BaseAdRequest baseAdRequest, String str) {
                AdLog.logDebug("Task " + baseAdRequest.getAdFormat() + " error " + str + " Failed，Load next task");
                // `remove` returns true only the first time an id reports back, so each id adds at
                // most one to `layers`.
                if (pendingIds.remove(baseAdRequest.getAdUnitId()) && !baseAdRequest.isDisabled()) {
                    MaxInterstitialAdHelper.this.layers++;
                }
                AdLog.logDebug("Task " + baseAdRequest + "layers " + MaxInterstitialAdHelper.this.layers + "，ids.size() == " + pendingIds.size());
                MaxInterstitialAdHelper.this.adUnitId = "";
                // A single disabled request counts as the last layer. Otherwise the last layer is
                // reached once every pending id has reported.
                if (baseAdRequest.isDisabled() && list.size() == 1) {
                    MaxInterstitialAdHelper.this.isLastLayers = true;
                } else {
                    MaxInterstitialAdHelper.this.isLastLayers = pendingIds.isEmpty();
                }
                if (MaxInterstitialAdHelper.this.isLoading) {
                    baseAdRequest.setDisabled(false);
                }
                AdLog.logDebug("isLastLayers " + MaxInterstitialAdHelper.this.isLastLayers);
            }

            @Override
            public void onLoaded(BaseAdRequest baseAdRequest) {
                AdLog.logDebug("Task " + baseAdRequest + "success，Stop all task " + baseAdRequest.getAdFormat());
                if (pendingIds.remove(baseAdRequest.getAdUnitId()) && !baseAdRequest.isDisabled()) {
                    MaxInterstitialAdHelper.this.layers++;
                }
                AdLog.logDebug("Task " + baseAdRequest + "layers " + MaxInterstitialAdHelper.this.layers + "，ids.size() == " + pendingIds.size());
                MaxInterstitialAdHelper.this.isLastLayers = pendingIds.isEmpty();
                MaxInterstitialAdHelper.this.adUnitId = "";
                AdLog.logDebug("Task isLoading = " + MaxInterstitialAdHelper.this.isLoading);
                if (MaxInterstitialAdHelper.this.isLoading) {
                    baseAdRequest.setDisabled(false);
                }
                if (baseAdRequest instanceof AdUnit) {
                    // Only successful `AdUnit` requests go into the cache.
                    MaxInterstitialAdHelper.this.addAdToCache((AdUnit) baseAdRequest);
                }
                AdLog.logDebug("isLastLayers " + MaxInterstitialAdHelper.this.isLastLayers);
            }
        });
    }

    public final void filterCachedIds(List list) {
        CopyOnWriteArrayList copyOnWriteArrayList = this.cacheAds;
        // With more than one configured id, ids that already have a cached ad are not requested
        // again.
        if (!copyOnWriteArrayList.isEmpty() && this.mAdUnitIds.size() > 1) {
            for (Object obj : copyOnWriteArrayList) {
                BaseAdRequest baseAdRequest = (BaseAdRequest) obj;
                list.remove(baseAdRequest.getAdUnitId());
            }
        }
        // With exactly one configured id, that id keeps being requested until three or more ads
        // are cached, after which nothing is requested.
        if (this.mAdUnitIds.size() == 1 && copyOnWriteArrayList.size() >= 3) {
            list.clear();
        }
    }

    public final void notifyShowFailure(String str, String str2) {
        if (mInternalAdListener != null) {
            int i = -1;
            AdUnit adUnit = this.currentAd;
            // Without a current ad or its `MaxAd`, the failure is reported with no network details
            // and -1 as the response count.
            if (adUnit == null || adUnit.getMaxAd() == null) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, str2, str, null, null, null, -1, null, getDuration(mRequestTimestamp));
                return;
            }
            MaxAdWaterfallInfo waterfall = this.currentAd.getMaxAd().getWaterfall();
            String name = waterfall != null ? waterfall.getName() : null;
            if (waterfall != null) {
                i = waterfall.getNetworkResponses().size();
            }
            mInternalAdListener.onAdDisplayFailed(adUnitId, str2, str, null, this.currentAd.getMaxAd().getNetworkName(), name, i, this.currentAd.getMaxAd().getCreativeId(), getDuration(mRequestTimestamp));
        }
    }

    public final void addAdToCache(AdUnit adUnit) {
        // The log line reads the revenue, so the unit must already hold a non-null `MaxAd`.
        AdLog.logDebugWithTag("MaxInterstitialAdHelper", "addAd2Cache " + adUnit.getAdUnitId() + " Layers " + adUnit.getAdFormat() + ", Revenue == " + adUnit.getMaxAd().getRevenue());
        CopyOnWriteArrayList copyOnWriteArrayList = this.cacheAds;
        int findInsertPosition = super.findInsertPosition(adUnit, copyOnWriteArrayList);
        AdLog.logDebugWithTag("MaxInterstitialAdHelper", "addAd2Cache " + adUnit.getAdUnitId() + " insertPosition == " + findInsertPosition);
        copyOnWriteArrayList.add(findInsertPosition, adUnit);
    }

    public final void loadFirstCachedAd() {
        CopyOnWriteArrayList copyOnWriteArrayList = this.cacheAds;
        if (!copyOnWriteArrayList.isEmpty()) {
            // Marks loading as running even though only the cached head is loaded.
            // `loadAdInternal` relies on this to skip a new waterfall.
            this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
            ((AdUnit) copyOnWriteArrayList.get(0)).reportLoaded();
        }
    }
}
