/*
 * Loads rewarded ads from a list of ad unit ids in parallel, keeps each loaded ad in a cache
 * ordered by the insert position the parent picks, and shows the head of that cache on demand. A
 * load builds the id list from the configured ids: it removes remotely disabled ids, prepends
 * remotely added ids and drops ids already cached. It then hands one request per id to a
 * TaskDispatcher whose width comes from remote config. The dispatcher callbacks update the shared
 * layers, isLastLayers, adUnitId and isLoading fields and add each successful request to cacheAds.
 * showAd checks restriction, readiness and memory limit in that order before moving the head into
 * currentAd and showing it.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.core.AdEventReporter;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdUnitEntry;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.BaseAdRequest;
import com.adsdk.core.MainThreadProvider;
import com.adsdk.core.MaxRewardedAdRequest;
import com.adsdk.core.TaskDispatcher;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaxRewardedAdHelper extends OxRewardedAdHelper {

    /**
     * Loaded ads not yet shown; index 0 is the ad isReady tests and showAd takes. Being
     * copy-on-write, the loops in destroyAd and setExtraParametersForMax walk a snapshot while
     * callbacks may still add.
     */
    public final CopyOnWriteArrayList<MaxRewardedAdRequest> cacheAds = new CopyOnWriteArrayList<>();
    /**
     * Ad taken from the cache by the last show; destroyAd releases it.
     */
    public MaxRewardedAdRequest currentAd;
    /**
     * Process-wide helper created lazily by getInstance.
     */
    public static MaxRewardedAdHelper instance;

    public MaxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Releases the shown ad, drops pending main-handler work posted with this helper as token,
     * then destroys and empties every cached ad before the parent teardown.
     */
    @Override
    public void destroyAd() {
        if (currentAd != null) {
            currentAd.destroyAd();
            currentAd = null;
        }
        // Only callbacks and messages whose token is this helper are removed; other users of the
        // main handler keep theirs.
        MainThreadProvider.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        currentAd = null;
        for (MaxRewardedAdRequest ad : cacheAds) {
            ad.destroyAd();
        }
        cacheAds.clear();
        super.destroyAd();
    }

    /**
     * With a non-empty cache, startCachedLoad sets loadStatus to RUNNING before the check below.
     * Such a call therefore always returns early and starts no new request round.
     */
    @Override
    public void loadAdInternal(String placement) {
        isReturn = false;
        if (!cacheAds.isEmpty()) {
            startCachedLoad();
        }
        AdLog.logDebug("loadAdInternal 000 = " + loadStatus);
        AdLog.logDebug("loadAdInternal 000 = " + isLoading);
        // A round already running is not restarted; its callbacks will still fill the cache.
        if (loadStatus == BaseAdHelper.LoadStatus.RUNNING) {
            return;
        }
        super.loadAdInternal(placement);
        isLoading = true;
        loadStatus = BaseAdHelper.LoadStatus.RUNNING;
        this.placement = placement;
        // Starting at -1 makes the first counted answer raise layers to 0.
        layers = -1;
        isLastLayers = false;
        loadAdTasks(buildRequestList());
    }

    /**
     * Only the head is tested because it is the ad showAd removes; an empty cache is never ready.
     */
    @Override
    public boolean isReady() {
        return !cacheAds.isEmpty() && cacheAds.get(0).isAdReady();
    }

    /**
     * Updates ads already cached and stores the value in the shared map, which loadAdTasks passes
     * to each new request.
     */
    @Override
    public void setExtraParametersForMax(String key, String value) {
        if (!cacheAds.isEmpty()) {
            for (MaxRewardedAdRequest ad : cacheAds) {
                ad.setExtraParameter(key, value);
            }
        }
        mMaxExtraParameterMap.put(key, value);
    }

    /**
     * Creates one request per id, submits them together and tracks answers through pendingIds. An
     * id equal to the current adUnitId is skipped, not requested; if it is the only entry and the
     * cache is empty, isLoading is still set. Each request gets its list index and a flag telling
     * whether its id is the last configured id.
     */
    public final void loadAdTasks(List<AdUnitEntry> requests) {
        if (requests.isEmpty()) {
            return;
        }
        // Remote config sets the width; how many tasks run at once is decided inside
        // TaskDispatcher.
        int parallelTasks = OxRemoteConfigHelper.getParallelTasks();
        TaskDispatcher taskDispatcher = new TaskDispatcher(parallelTasks);
        // 创建任务
        List<TaskDispatcher.AdTask> tasks = new ArrayList<>();
        // Ids still awaiting an answer. Removing an id reports whether this was its first answer,
        // and an empty list marks the last layer.
        final List<String> pendingIds = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            AdUnitEntry item = requests.get(i);
            String id = item.getAdUnitId();
            if (id.equals(adUnitId)) {
                if (requests.size() == 1 && cacheAds.isEmpty()) {
                    isLoading = true;
                }
                continue;
            }
            pendingIds.add(id);
            AdLog.logDebug("Request MaxRewardedAdHelper frequency " + i + ", id = " + id);
            boolean isLastLayer = false;
            if (!mAdUnitIds.isEmpty()) {
                // Compares against the last entry of mAdUnitIds, not of the request list. Example:
                // configured [a,b,c], requests [x,a,c] flags only c.
                isLastLayer = id.equals(mAdUnitIds.get(mAdUnitIds.size() - 1));
            }
            MaxRewardedAdRequest rewardedAd = new MaxRewardedAdRequest(id, mActivity, placement, i, mMaxExtraParameterMap, mInternalAdListener, isLastLayer, mReload, this, mTag);
            tasks.add(new TaskDispatcher.AdTask(rewardedAd));
        }
        // 提交任务
        taskDispatcher.submit(tasks, new TaskDispatcher.TaskCallback() {
            @Override
            public void onLoaded(BaseAdRequest request) {
                AdLog.logDebug("Task " + request.getCreativeId() + " success，Stop all task " + request.getCreativeId());
                // remove returns false on a repeated answer for the same id, so layers counts each
                // id at most once, and disabled requests are not counted.
                boolean firstAnswer = pendingIds.remove(request.getAdUnitId());
                if (firstAnswer && !request.isDisabled()) {
                    layers++;
                }
                // Example: with a and b pending, a's success leaves [b], so isLastLayers stays
                // false until b answers.
                isLastLayers = pendingIds.isEmpty();
                // Once cleared, a later loadAdTasks skips no id as the current one.
                adUnitId = "";
                if (request instanceof MaxRewardedAdRequest) {
                    addAdToCache((MaxRewardedAdRequest) request);
                }
                if (isLoading) {
                    request.setDisabled(false);
                }
                AdLog.logDebug("isLastLayers " + isLastLayers);
            }

            @Override
            public void onFailed(BaseAdRequest request, String errorMessage) {
                AdLog.logDebug("Task " + request.getCreativeId() + " error " + errorMessage + " Failed，Load next task");
                boolean firstAnswer = pendingIds.remove(request.getAdUnitId());
                if (firstAnswer && !request.isDisabled()) {
                    layers++;
                }
                adUnitId = "";
                // With a single request, a disabled failure ends the round outright. Otherwise the
                // round ends once every pending id has answered. Failed requests are never cached.
                if (request.isDisabled() && requests.size() == 1) {
                    isLastLayers = true;
                } else {
                    isLastLayers = pendingIds.isEmpty();
                }
                if (isLoading) {
                    request.setDisabled(false);
                }
                AdLog.logDebug("isLastLayers " + isLastLayers);
            }
        });
    }

    /**
     * Shows with a null placement.
     */
    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // Each failed check reports through its own path and returns, leaving the cache unchanged.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.logDebug("MaxRewardedAdHelper", "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // Readiness already passed, so the cache normally has a head here for reportShowFailure to
        // describe.
        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            AdEventReporter.logMemoryLimited("rewarded", adUnitId, placement, mTag);
            reportShowFailure(placement, "Memory limit reached");
            return;
        }
        if (!cacheAds.isEmpty()) {
            AdLog.logDebug("show start,cacheAds size is " + cacheAds.size());
            // Removing the head before showing means a second call takes the next cached ad.
            // adUnitId then names the shown ad for later reports.
            currentAd = cacheAds.remove(0);
            adUnitId = currentAd.getAdUnitId();
            currentAd.setShowTag(mTag);
            clientInvokingShowAd(placement, null);
            super.showAd(placement);
            AdLog.logDebug("show end,cacheAds size is " + cacheAds.size() + ", Revenue ==" + currentAd.getMaxAd().getRevenue() + ", AdUnitId " + currentAd.getAdUnitId());
            currentAd.showAd(placement);
        } else {
            adUnitId = "";
            // 广告缓存中没有，说明广告无法正常展示
            clientInvokingShowAd(placement, "ad is null");
        }
    }

    /**
     * Activity and ad unit ids are used only on the first call. Later arguments are ignored.
     */
    public static synchronized MaxRewardedAdHelper getInstance(Activity activity, String adUnitId) {
        if (instance == null) {
            instance = new MaxRewardedAdHelper(activity, adUnitId);
        }
        return instance;
    }

    /**
     * Prepends remotely added comma-separated ids not already listed, walking backwards to keep
     * their configured order. Example: list [c] with "a,b": b goes in front giving [b,c], then a
     * giving [a,b,c].
     */
    public final void addConfiguredIds(List<String> dataList) {
        String addIds = OxRemoteConfigHelper.getAddRVIds();
        AdLog.logDebug("Request AddInterIds : " + addIds);
        if (!TextUtils.isEmpty(addIds)) {
            String[] ids = addIds.split(",");
            for (int i = ids.length - 1; i >= 0; i--) {
                if (!dataList.contains(ids[i])) {
                    dataList.add(0, ids[i]);
                }
            }
        }
    }

    /**
     * Removes each remotely disabled id except the last configured id, which this method never
     * removes. Empty entries are ignored. Example: configured [a,b,c] with "a,c" disabled leaves
     * [b,c].
     */
    public final void removeDisabledIds(List<String> dataList) {
        String ids = OxRemoteConfigHelper.getDisableRVIds();
        AdLog.logDebug("Request DisableInterIds : " + ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] groups = ids.split(",");
            for (String s : groups) {
                if (!TextUtils.isEmpty(s)) {
                    if (!mAdUnitIds.get(mAdUnitIds.size() - 1).equals(s)) {
                        dataList.remove(s);
                    }
                }
            }
        }
    }

    /**
     * Example: configured [a,b] with a cached ad from b turns [a,b] into [a]. A list emptied here
     * makes toRequestItems report a load failure.
     */
    public final void trimRequestList(List<String> dataList) {
        // 前面有已经缓存的广告，不再请求
        if (!cacheAds.isEmpty() && mAdUnitIds.size() > 1) {
            for (BaseAdRequest request : cacheAds) {
                dataList.remove(request.getAdUnitId());
            }
        }
        // 只有一个广告并且已经缓存了 3 个以上广告，不再请求
        if (mAdUnitIds.size() == 1 && cacheAds.size() >= 3) {
            dataList.clear();
        }
    }

    /**
     * Disabled ids are removed before added ids are prepended, so an added id that is also
     * disabled is still requested. Cached ids are trimmed last, from the combined list.
     */
    public final List<AdUnitEntry> buildRequestList() {
        // A copy, so mAdUnitIds keeps the full configured list that removeDisabledIds and
        // loadAdTasks read.
        List<String> requestIds = new ArrayList<>(mAdUnitIds);

        removeDisabledIds(requestIds);

        OxRemoteConfigHelper.getNative2InterIds();

        addConfiguredIds(requestIds);

        trimRequestList(requestIds);

        AdLog.logDebug("Request MaxRewardedAdHelper ，" + placement + ", mAdUnitIds : " + requestIds);

        return toRequestItems(requestIds);
    }

    /**
     * An empty list ends the round at once and reports a load failure; loadAdTasks then returns
     * without dispatching. Every other id becomes an entry tagged "rewarded".
     */
    public final List<AdUnitEntry> toRequestItems(List<String> requestIds) {
        List<AdUnitEntry> items = new ArrayList<>();
        if (requestIds.isEmpty()) {
            isLastLayers = true;
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoadFailed(adUnitId, "AdUnitIds size is 0", "AdUnitIds size is 0", placement, getDuration(mRequestTimestamp));
            }
            return items;
        }
        for (String requestId : requestIds) {
            items.add(new AdUnitEntry(requestId, "rewarded"));
        }
        return items;
    }

    /**
     * Reports a display failure to the listener. With no cached ad only the reason and placement
     * are sent; otherwise the network, waterfall name, response count and creative of the head ad
     * are added. Missing waterfall info gives null and -1.
     */
    public final void reportShowFailure(String tag, String reason) {
        if (mInternalAdListener != null) {
            // The refused ad is the head of the cache, not the ad shown before it.
            MaxRewardedAdRequest refusedAd = cacheAds.isEmpty() ? null : cacheAds.get(0);
            if (refusedAd == null) {
                mInternalAdListener.onAdDisplayFailed(adUnitId, reason, tag, null, null, null, -1, null, getDuration(mRequestTimestamp));
            } else {
                MaxAdWaterfallInfo waterfall = refusedAd.getMaxAd().getWaterfall();
                String waterfallName = waterfall != null ? waterfall.getName() : null;
                int responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                mInternalAdListener.onAdDisplayFailed(adUnitId, reason, tag, null, refusedAd.getMaxAd().getNetworkName(), waterfallName, responseCount, refusedAd.getMaxAd().getCreativeId(), getDuration(mRequestTimestamp));
            }
        }
    }

    /**
     * With an empty cache nothing changes. Otherwise loading is marked RUNNING and the head ad's
     * info is reported, which makes loadAdInternal stop early.
     */
    public final void startCachedLoad() {
        if (!cacheAds.isEmpty()) {
            loadStatus = BaseAdHelper.LoadStatus.RUNNING;
            cacheAds.get(0).reportAdInfo();
        }
    }

    /**
     * The parent's findInsertPosition decides the slot from the current cache, so it sets which ad
     * isReady and showAd use next.
     */
    public final void addAdToCache(MaxRewardedAdRequest ad) {
        AdLog.logDebug("MaxRewardedAdHelper", "addAd2Cache " + ad.getAdUnitId() + " Layers " + ad.getCreativeId() + ", Revenue == " + ad.getMaxAd().getRevenue());
        int position = super.findInsertPosition(ad, cacheAds);
        cacheAds.add(position, ad);
    }
}
