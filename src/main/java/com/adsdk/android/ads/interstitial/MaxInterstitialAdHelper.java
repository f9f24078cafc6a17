/*
 * Keeps a list of loaded interstitial ad units ready to show, and refills it by loading several ad
 * unit ids in parallel. loadAdInternal builds the id list from the configured ids, removes
 * remotely disabled ones, adds remotely added and native-as-interstitial ones, and drops ids
 * already cached. runLoadTasks turns that list into tasks; its dispatcher callbacks track
 * outstanding ids, the layers count and isLastLayers, and insert each loaded unit into cacheAds.
 * showAd prunes stale units through isReady and shows the head of cacheAds, which becomes
 * currentAd. While the cache holds anything, loadAdInternal replays the first cached ad instead of
 * starting new requests.
 */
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

public class MaxInterstitialAdHelper extends OxInterstitialAdHelper {
    /**
     * Loaded units waiting to be shown; the superclass's findInsertPosition picks where each one
     * is inserted, and showAd takes index 0. Copy-on-write iteration walks a snapshot, so the
     * loops here never see removals made during them.
     */
    public final CopyOnWriteArrayList<AdUnit> cacheAds = new CopyOnWriteArrayList<>();
    /**
     * The unit most recently taken from the cache by showAd; notifyShowFailure reads its MaxAd
     * details.
     */
    public AdUnit currentAd;

    public MaxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        if (this.currentAd != null) {
            this.currentAd.destroy();
            this.currentAd = null;
        }
        for (AdUnit adUnit : this.cacheAds) {
            adUnit.destroy();
        }
        this.cacheAds.clear();
        // Removes every main-thread message posted with this helper as its token before the
        // superclass tears down.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        if (this.cacheAds.isEmpty()) {
            return false;
        }
        // Units that are no longer showable are destroyed and collected, then removed in one
        // removeAll after the loop; e.g. cache [stale, good] leaves [good] and returns true.
        List<AdUnit> staleAds = new ArrayList<>();
        boolean showable = false;
        for (AdUnit adUnit : this.cacheAds) {
            if (adUnit.isShowable()) {
                showable = true;
            } else {
                adUnit.destroy();
                staleAds.add(adUnit);
            }
        }
        if (!staleAds.isEmpty()) {
            this.cacheAds.removeAll(staleAds);
        }
        return showable;
    }

    @Override
    public void loadAdInternal(String placement) {
        AdLog.logDebug("loadAdInternal cacheAds size is " + this.cacheAds.size());
        this.isReturn = false;
        // With anything cached, loadFirstCachedAd sets loadStatus to RUNNING, so the check below
        // returns at once: the first cached ad is reported loaded again and no request starts. New
        // requests go out only with an empty cache and no load running.
        if (!this.cacheAds.isEmpty()) {
            loadFirstCachedAd();
        }
        if (BaseAdHelper.LoadStatus.RUNNING == this.loadStatus) {
            return;
        }
        super.loadAdInternal(placement);
        this.isLoading = true;
        this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
        this.placement = placement;
        // layers starts at -1, so the first counted completion in runLoadTasks brings it to 0.
        this.layers = -1;
        this.isLastLayers = false;
        runLoadTasks(getRequestAdUnitIds());
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Applies the parameter to units already loaded and stores it in mMaxExtraParameterMap,
        // which runLoadTasks passes to every unit it creates later.
        if (!this.cacheAds.isEmpty()) {
            for (AdUnit adUnit : this.cacheAds) {
                adUnit.setExtraParameter(key, value);
            }
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // Checks run in this order: show restriction, readiness (isReady also prunes stale units),
        // memory limit; a cached unit is shown only when all three pass.
        if (AdRestrictManager.getInstance().isShowRestricted("interstitial")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
        } else if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
        } else if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventReporter.logMemoryLimited("interstitial", adUnitId, placement, mTag);
            notifyShowFailure(placement, "Memory limit reached");
        } else {
            if (!this.cacheAds.isEmpty()) {
                AdLog.logDebug("show start,cacheAds size is " + this.cacheAds.size());
                // Taking the head out of the cache before showing means a unit is handed out once;
                // adUnitId and mCreativeId both take that unit's ad unit id.
                AdUnit adUnit = this.cacheAds.remove(0);
                this.currentAd = adUnit;
                adUnitId = adUnit.getAdUnitId();
                mCreativeId = this.currentAd.getAdUnitId();
                this.currentAd.setShowTag(mTag);
                clientInvokingShowAd(placement, null);
                super.showAd(placement);
                AdLog.logDebug("show end,cacheAds size is " + this.cacheAds.size() + ", Revenue ==" + this.currentAd.getMaxAd().getRevenue() + ", AdUnitId " + this.currentAd.getAdUnitId());
                this.currentAd.show(placement);
                return;
            }
            // With no cached unit left, adUnitId is cleared and the show is reported with the
            // reason "ad is null".
            adUnitId = "";
            clientInvokingShowAd(placement, "ad is null");
        }
    }

    public final List createAdUnits(List list, String native2InterIds) {
        ArrayList arrayList = new ArrayList();
        // An empty id list marks the last layer, reports a load failure with the request duration
        // and returns no entries.
        if (list.isEmpty()) {
            this.isLastLayers = true;
            InternalAdListener adEventListener = mInternalAdListener;
            if (adEventListener != null) {
                adEventListener.onAdLoadFailed(adUnitId, "AdUnitIds size is 0", "AdUnitIds size is 0", placement, getDuration(mRequestTimestamp));
            }
        } else {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String id = (String) it.next();
                // The type comes from String.contains on the whole comma-separated native2InterIds
                // string, so an id counts as "native" whenever its text occurs in that string;
                // runLoadTasks builds a NativeInterstitialAd for "native" and an
                // InterstitialAdUnit otherwise.
                arrayList.add(new AdUnitEntry(id, native2InterIds.contains(id) ? "native" : "interstitial"));
            }
        }
        return arrayList;
    }

    public final List getRequestAdUnitIds() {
        // Works on a copy, so mAdUnitIds keeps its order for the last-id checks in
        // removeDisabledIds and runLoadTasks. Cached ids are filtered after the remote ids are
        // added, so a remote id that is already cached is dropped too.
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
        // Empty pieces of the comma-separated string are skipped, and the last configured id is
        // never removed here; e.g. mAdUnitIds [A,B] with "A,B" disabled gives [B]. Reading the
        // last id needs mAdUnitIds non-empty. list.remove(Object) drops only the first match.
        if (!TextUtils.isEmpty(disableInterIds)) {
            for (String disabledId : disableInterIds.split(",")) {
                if (!TextUtils.isEmpty(disabledId)) {
                    if (!this.mAdUnitIds.get(this.mAdUnitIds.size() - 1).equals(disabledId)) {
                        list.remove(disabledId);
                    }
                }
            }
        }
    }

    // Walks the configured ids backwards so they end up at the front in their configured order.
    public final void addRemoteIds(List list, String native2InterIds) {
        // Added ids go in first, then native-as-interstitial ids are put ahead of them, so [A,B]
        // with added "C,D" and native "N" becomes [N,C,D,A,B]. Ids already present keep their
        // place and are not duplicated.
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
        if (!TextUtils.isEmpty(native2InterIds)) {
            String[] split = native2InterIds.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!list.contains(split[i])) {
                    list.add(0, split[i]);
                }
            }
        }
    }

    public final void runLoadTasks(List list) {
        if (list.isEmpty()) {
            return;
        }
        // The remote parallel-task count sets the concurrency given to TaskDispatcher.
        int concurrentTasks = OxRemoteConfigHelper.getParallelTasks();
        AdLog.logDebug("concurrentTasks : " + concurrentTasks);
        TaskDispatcher taskDispatcher = new TaskDispatcher(concurrentTasks);
        ArrayList tasks = new ArrayList();
        // Holds each id a task was created for; each callback removes its id, and an empty list is
        // what marks the last layer.
        ArrayList pendingIds = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            AdUnitEntry adUnitEntry = (AdUnitEntry) list.get(i);
            String id = adUnitEntry.getAdUnitId();
            String adFormat = adUnitEntry.getAdType();
            // The id held in adUnitId gets no task; both callbacks reset adUnitId to "". When that
            // skipped id is the only entry and nothing is cached, isLoading is set instead.
            if (!id.equals(this.adUnitId)) {
                pendingIds.add(id);
                AdLog.logDebug("Add Task MaxInterstitialAdHelper frequency " + i + ", id = " + id);
                boolean isLastLayer = false;
                if (!this.mAdUnitIds.isEmpty()) {
                    // A unit is flagged last layer when its id equals the last configured id; i is
                    // passed as its position in the request order.
                    isLastLayer = id.equals(this.mAdUnitIds.get(this.mAdUnitIds.size() - 1));
                }
                AdUnit adUnit = adFormat.equals("interstitial") ? new InterstitialAdUnit(id, this.mActivity, this.placement, i, this.mMaxExtraParameterMap, this.mInternalAdListener, isLastLayer, this.mReload, this.mTag) : new NativeInterstitialAd(id, this.mActivity, this.placement, i, this.mMaxExtraParameterMap, this.mInternalAdListener, this.mTag);
                tasks.add(new TaskDispatcher.AdTask(adUnit));
            } else if (list.size() == 1 && this.cacheAds.isEmpty()) {
                this.isLoading = true;
            }
        }
        taskDispatcher.submit(tasks, new TaskDispatcher.TaskCallback() {
            @Override
            public void onFailed(BaseAdRequest baseAdRequest, String error) {
                AdLog.logDebug("Task " + baseAdRequest.getCreativeId() + " error " + error + " Failed，Load next task");
                // layers counts finished, non-disabled tasks whose id was still pending; from -1,
                // three such completions make it 2.
                if (pendingIds.remove(baseAdRequest.getAdUnitId()) && !baseAdRequest.isDisabled()) {
                    MaxInterstitialAdHelper.this.layers++;
                }
                AdLog.logDebug("Task " + baseAdRequest + "layers " + MaxInterstitialAdHelper.this.layers + "，ids.size() == " + pendingIds.size());
                MaxInterstitialAdHelper.this.adUnitId = "";
                // A disabled request that was the only entry also marks the last layer, whatever
                // pendingIds holds.
                if (baseAdRequest.isDisabled() && list.size() == 1) {
                    MaxInterstitialAdHelper.this.isLastLayers = true;
                } else {
                    MaxInterstitialAdHelper.this.isLastLayers = pendingIds.isEmpty();
                }
                // While isLoading is set, the request's disabled flag is cleared after each
                // result.
                if (MaxInterstitialAdHelper.this.isLoading) {
                    baseAdRequest.setDisabled(false);
                }
                AdLog.logDebug("isLastLayers " + MaxInterstitialAdHelper.this.isLastLayers);
            }

            @Override
            public void onLoaded(BaseAdRequest baseAdRequest) {
                AdLog.logDebug("Task " + baseAdRequest + "success，Stop all task " + baseAdRequest.getCreativeId());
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
                // Only AdUnit results enter the cache, at the position addAdToCache picks.
                if (baseAdRequest instanceof AdUnit) {
                    MaxInterstitialAdHelper.this.addAdToCache((AdUnit) baseAdRequest);
                }
                AdLog.logDebug("isLastLayers " + MaxInterstitialAdHelper.this.isLastLayers);
            }
        });
    }

    public final void filterCachedIds(List list) {
        // With several configured ids, ids already cached are not requested again. With one
        // configured id, the list is emptied once three or more units are cached; e.g. [X] with 3
        // cached gives an empty list, and createAdUnits reports "AdUnitIds size is 0".
        if (!this.cacheAds.isEmpty() && this.mAdUnitIds.size() > 1) {
            for (AdUnit adUnit : this.cacheAds) {
                list.remove(adUnit.getAdUnitId());
            }
        }
        if (this.mAdUnitIds.size() == 1 && this.cacheAds.size() >= 3) {
            list.clear();
        }
    }

    public final void notifyShowFailure(String placement, String error) {
        if (mInternalAdListener != null) {
            // Without currentAd or its MaxAd, the failure carries null network, waterfall and
            // creative id and a count of -1; with a MaxAd but no waterfall, the count also stays
            // -1.
            int responseCount = -1;
            AdUnit adUnit = this.currentAd;
            if (adUnit == null || adUnit.getMaxAd() == null) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, error, placement, null, null, null, -1, null, getDuration(mRequestTimestamp));
                return;
            }
            MaxAdWaterfallInfo waterfall = this.currentAd.getMaxAd().getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            if (waterfall != null) {
                responseCount = waterfall.getNetworkResponses().size();
            }
            mInternalAdListener.onAdDisplayFailed(adUnitId, error, placement, null, this.currentAd.getMaxAd().getNetworkName(), waterfallName, responseCount, this.currentAd.getMaxAd().getCreativeId(), getDuration(mRequestTimestamp));
        }
    }

    public final void addAdToCache(AdUnit adUnit) {
        // The log reads getMaxAd().getRevenue(), so the unit must already hold a MaxAd.
        AdLog.logDebugWithTag("MaxInterstitialAdHelper", "addAd2Cache " + adUnit.getAdUnitId() + " Layers " + adUnit.getCreativeId() + ", Revenue == " + adUnit.getMaxAd().getRevenue());
        int insertPosition = super.findInsertPosition(adUnit, this.cacheAds);
        AdLog.logDebugWithTag("MaxInterstitialAdHelper", "addAd2Cache " + adUnit.getAdUnitId() + " insertPosition == " + insertPosition);
        this.cacheAds.add(insertPosition, adUnit);
    }

    public final void loadFirstCachedAd() {
        if (!this.cacheAds.isEmpty()) {
            // Marks the load as running and asks the head of the cache to report loaded, which is
            // how loadAdInternal answers from the cache.
            this.loadStatus = BaseAdHelper.LoadStatus.RUNNING;
            this.cacheAds.get(0).reportLoaded();
        }
    }
}
