/*
 * Connects Unity game code to the ad SDK. Each ad id gets one helper per ad format. The helper is
 * created lazily on the first load, cached in that format's map and reused for later loads and
 * shows until a destroy call removes it. Listener events are turned into JSON objects with a
 * "type" field, usually with the "ad_id", and passed to Unity through sendMessage on a single
 * shared worker thread. Banner and MREC work runs in runnables handed to
 * Utils.safelyRunOnUiThread. Each of those ads is placed in a FrameLayout wrapper that is attached
 * to the window root and positioned from the position code given at load. SDK-wide settings go
 * straight through to OxAdSdkManager, while the adjust tokens and the day count since install are
 * held here and read back by the callback registered at initialization.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.openads.OpenAdsListener;
import com.adsdk.android.ads.openads.OxOpenAdsHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance. All state lives in the instance fields except the message
 * executor, which is static and shared by the static sendMessage.
 */
public class OxUnityAdManager {

    private static final String TAG = "OxUnityAdManager";

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check of getInstance
     * also sees the fully constructed object.
     */
    private static volatile OxUnityAdManager instance;

    /**
     * Wrapped with Collections.synchronizedMap, so each single get, put or remove is atomic.
     * Loads, shows and queries touch this map on the caller's thread, while destroy removes
     * entries inside a runnable handed to Utils.safelyRunOnUiThread. The open-ad and rewarded maps
     * below follow the same pattern.
     */
    private final Map<String, OxInterstitialAdHelper> interstitialAdHelperMap = Collections.synchronizedMap(new HashMap<>(2));
    private final Map<String, OxOpenAdsHelper> openAdHelperMap = Collections.synchronizedMap(new HashMap<>(2));
    private final Map<String, OxRewardedAdHelper> rewardedAdHelperMap = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Plain HashMap. Every put and remove on it, and on the MREC, container and position maps
     * below, happens inside runnables passed to Utils.safelyRunOnUiThread.
     */
    private final Map<String, OxBannerAdHelper> bannerAdHelperMap = new HashMap<>(2);
    private final Map<String, OxMrecAdHelper> mRecAdHelperMap = new HashMap<>(2);
    /**
     * Holds the FrameLayout wrapper built by requireAdContainer for each banner or MREC ad id. It
     * survives hide and show and is dropped only by destroyBanner or destroyMRec, which also
     * detach it from its parent view.
     */
    private final Map<String, ViewGroup> adContainerMap = new HashMap<>(2);

    /**
     * Position code last given to loadBanner or loadMRec for an id; requireAdContainer turns it
     * into gravity at each show. A banner or MREC helper only enters its map in the same runnable
     * that stores this entry, so a shown helper normally has a position here.
     */
    private final Map<String, Integer> adPositionMap = new HashMap<>(2);

    /**
     * Null until setAdjustTokens runs. The callback registered at initialization reads this field
     * on every call, so a value set later is seen without registering again.
     */
    private OxAdjustTokens oxAdjustTokens;

    /**
     * Starts at -1 and is returned unchanged by the initialization callback until
     * setDayCountSinceInstall stores a real count.
     */
    private int dayCountSinceInstall = -1;

    /**
     * Shared by every sendMessage call; one core thread delivers the Unity messages one at a time
     * in the order they were sent, and it is a daemon so it never keeps the process alive.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor
            = new ScheduledThreadPoolExecutor(1, new SdkThreadFactory());

    private OxUnityAdManager() {}

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two racing first callers from each building one. The
     * monitor used is OxAdSdkManager.class, so this contends with any other code synchronizing on
     * that class.
     */
    public static OxUnityAdManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxUnityAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs a current activity. With none, it logs and returns before the SDK is touched, so no
     * OnSdkInitializedCallback is sent for that attempt. Otherwise sendSdkInitializedMessage is
     * handed to the SDK as the completion callback. The callback registered next lets the SDK pull
     * the adjust tokens and day count stored in this object whenever it asks.
     */
    void initializeSdk() {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, this::sendSdkInitializedMessage);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return oxAdjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }
        });
    }

    /**
     * Same steps as initializeSdk, except the chosen mediation platform option is passed to the
     * SDK's initialize. It registers the same tokens-and-day-count callback.
     */
    void initialSdk(int mediationPlatform) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, mediationPlatform, this::sendSdkInitializedMessage);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return oxAdjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @Override
            public void onTrackEvent(String eventName, Bundle bundle) {
                super.onTrackEvent(eventName, bundle);
            }
        });
    }

    boolean isSdkInitialized() {
        return OxAdSdkManager.getInstance().isSdkInitialized();
    }

    /**
     * This getter and the three setter and getter pairs around it hold no state here; each call
     * goes straight to OxAdSdkManager.
     */
    boolean isLogTaEvent() {
        return OxAdSdkManager.getInstance().isLogTaEvent();
    }

    void setIsLogTaEvent(boolean isLogTaEvent) {
        OxAdSdkManager.getInstance().setIsLogTaEvent(isLogTaEvent);
    }

    boolean isLogFirebaseAdImpressionEvent() {
        return OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent();
    }

    void setIsLogFirebaseAdImpressionEvent(boolean isLogFirebaseAdImpressionEvent) {
        OxAdSdkManager.getInstance().setIsLogFirebaseAdImpressionEvent(isLogFirebaseAdImpressionEvent);
    }

    /**
     * Reuses sendSdkInitializedMessage as the completion callback. Unity therefore receives the
     * same OnSdkInitializedCallback message after a platform switch as after the first start, and
     * cannot tell the two apart from the message alone. Like initialization, it does nothing when
     * no activity is current.
     */
    public void switchMediationPlatform(int platformOption) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "switchMediationPlatform, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().switchMediationPlatform(activity, platformOption, this::sendSdkInitializedMessage);
    }

    /**
     * Carries only the type field; unlike the ad event messages it has no ad_id.
     */
    private void sendSdkInitializedMessage() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putString(jsonObject, "type", "OnSdkInitializedCallback");
        sendMessage(jsonObject);
    }

    public String getSdkVersion() {
        return OxAdSdkManager.getInstance().getSdkVersion();
    }

    /**
     * The consent manager reports later through the lambda, which forwards the isSubjectToGDPR
     * flag to Unity as an OnConsentCheckResult message.
     */
    void initConsentManager(GDPRTool gdprTool, String adId) {
        OxConsentManager.getInstance().initialize(ContextHolder.activity(), gdprTool, adId, isGdprApply -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "type", "OnConsentCheckResult");
            JsonUtils.putBoolean(jsonObject, "isSubjectToGDPR", isGdprApply);
            sendMessage(jsonObject);
        });
    }

    /**
     * Returns the consent manager's answer to the show request at once. The dismissal arrives
     * later and separately, as an OnConsentDialogDismiss message.
     */
    boolean showConsentDialog(boolean forceShowEuDialog) {
        return OxConsentManager.getInstance().showConsentDialog(ContextHolder.activity(), forceShowEuDialog, () -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "type", "OnConsentDialogDismiss");
            sendMessage(jsonObject);
        });
    }

    /**
     * Uses ContextHolder.context() rather than the activity and has no activity check, so it can
     * be called before any activity is current.
     */
    void setHasUserConsent(boolean hasConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasConsent, ContextHolder.context());
    }

    public void setMute(boolean mute) {
        OxAdSdkManager.getInstance().setMute(ContextHolder.context(), mute);
    }

    /**
     * Returns silently, without logging, when there is no current activity, so the level is not
     * passed on in that case.
     */
    public void setGameLevel(int gameLevel) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setGameLevel(activity, gameLevel);
    }
    /**
     * Only stores the value. The SDK reads it back through getDayCountSinceInstall on the callback
     * registered by initializeSdk or initialSdk.
     */
    public void setDayCountSinceInstall(int dayCountSinceInstall) {
        this.dayCountSinceInstall = dayCountSinceInstall;
    }

    /**
     * Static, unlike its neighbours, so it can be read without the singleton. It asks the SDK for
     * the platform through ContextHolder.context().
     */
    static int getPlatform() {
        return OxAdSdkManager.getInstance().getMediationPlatform(ContextHolder.context());
    }

    public void setDefaultMediationPlatform(int platformOption) {
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(platformOption);
    }

    public void enableDebug(boolean debug) {
        OxAdSdkManager.getInstance().enableDebug(debug);
    }

    public boolean isDebugEnabled() {
        return OxAdSdkManager.getInstance().isDebugEnabled();
    }

    /**
     * The activity is read inside the runnable, so the activity used is whichever is current when
     * the runnable runs, not when this method is called.
     */
    public void showMediationDebugger() {
        Utils.safelyRunOnUiThread(() -> OxAdSdkManager.getInstance().showMediationDebugger(ContextHolder.activity()));
    }

    /**
     * If the cached helper already has an ad ready, Unity is sent OnInterstitialLoadedCallback at
     * once and no new load starts. Otherwise, on the first call for the id, a helper is built
     * against the activity current at that moment and cached; later calls reuse it and pass only
     * the new tag to loadAd. For example, with two calls for id A, the first builds the helper and
     * loads. If the ad is ready by the second call, that call only sends the loaded message.
     */
    void loadInterstitial(final String adId, final String tag) {
        if (isInterstitialReady(adId)) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "ad_id", adId);
            JsonUtils.putString(jsonObject, "type", "OnInterstitialLoadedCallback");
            sendMessage(jsonObject);
            return;
        }
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "loadInterstitial, current activity is null");
            return;
        }
        // Each listener captures adId, so every message it sends names the id its helper was
        // created for.
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        if (helper == null) {
            helper = OxInterstitialAdHelper.createAd(activity, adId);
            helper.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialLoadedCallback");
                    sendMessage(jsonObject);

                }

                @Override
                public void onAdLoadFailed(String adImpl, String error) {
                    // Failure messages add the SDK's error string under "error". A load failure
                    // and a display failure differ only in their type value.
                    super.onAdLoadFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);

                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialLoadFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);

                    JsonUtils.putString(jsonObject, "type", "OnInterstitialDisplayedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayFailed(String adImpl, String error) {
                    super.onAdDisplayFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);

                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialDisplayFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialClickedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialOpenedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnInterstitialClosedCallback");
                    sendMessage(jsonObject);
                }
            });
            interstitialAdHelperMap.put(adId, helper);
        }
        // Reached for both a new and a cached helper, so repeated loads for an id always go to the
        // same helper until it is destroyed.
        helper.loadAd(tag);
    }

    /**
     * False for an id that was never loaded or has been destroyed, because no helper is in the map
     * then.
     */
    boolean isInterstitialReady(String adId) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }
    /**
     * Does nothing when loadInterstitial has not created a helper for this id, and no failure
     * message is sent in that case.
     */
    void showInterstitial(String adId, String tag) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        if (helper != null) {
            helper.showAd(tag);
        }
    }

    /**
     * The entry is removed inside the runnable, so a loadInterstitial for this id that runs
     * afterwards builds a new helper and listener.
     */
    void destroyInterstitial(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxInterstitialAdHelper helper = interstitialAdHelperMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
        });
    }

    /**
     * Only reaches a helper that already exists, so it must follow at least one loadInterstitial
     * for the id. The flag is not kept here for helpers made later.
     */
    void setInterstitialReloadAfterFailed(String adId, boolean isReloadAfterFailed) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        if (helper != null) {
           helper.setReloadAfterFailed(isReloadAfterFailed);
        }
    }

    /**
     * Same ready check, create-once-and-cache and loadAd steps as loadInterstitial, using the
     * rewarded helper map and the Rv event names.
     */
    void loadRv(String adId, final String tag) {
        if (isRvReady(adId)) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "ad_id", adId);
            JsonUtils.putString(jsonObject, "type", "OnRvLoadedCallback");
            sendMessage(jsonObject);
            return;
        }
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "loadRv, current activity is null");
            return;
        }
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        if (helper == null) {
            helper = OxRewardedAdHelper.createAd(activity, adId);
            helper.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnRvLoadedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdLoadFailed(String adImpl, String error) {
                    super.onAdLoadFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnRvLoadFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnRvDisplayedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayFailed(String adImpl, String error) {
                    super.onAdDisplayFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnRvDisplayFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnRvClickedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnRvOpenedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnRvClosedCallback");
                    sendMessage(jsonObject);
                }

                // The reward message adds the label and amount taken from the AdReward passed in,
                // alongside the ad id.
                @Override
                public void onUserRewarded(AdReward adReward) {
                    super.onUserRewarded(adReward);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "reward_label", adReward.getLabel());
                    JsonUtils.putInt(jsonObject, "reward_amount", adReward.getAmount());
                    JsonUtils.putString(jsonObject, "type", "OnRvRewardedCallback");
                    sendMessage(jsonObject);
                }

                // The video start and completion events have empty bodies, so no Unity message is
                // sent for either.
                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            rewardedAdHelperMap.put(adId, helper);
        }
        helper.loadAd(tag);
    }

    boolean isRvReady(String adId) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }
    /**
     * No-op when no helper exists for the id, meaning loadRv never ran or destroyRv has removed
     * it.
     */
    void showRv(String adId, String tag) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        if (helper != null) {
            helper.showAd(tag);
        }
    }

    /**
     * As with destroyInterstitial, removal happens inside the runnable, so a later loadRv builds a
     * fresh helper.
     */
    void destroyRv(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxRewardedAdHelper helper = rewardedAdHelperMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
        });
    }

    /**
     * Only reaches an existing helper; a call before the first loadRv for the id is dropped.
     */
    void setRVReloadAfterFailed(String adId, boolean isReloadAfterFailed) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        if (helper != null) {
           helper.setReloadAfterFailed(isReloadAfterFailed);
        }
    }


    /**
     * The whole load runs inside a runnable handed to Utils.safelyRunOnUiThread. The ready check,
     * helper creation and every map write therefore happen inside that runnable. The position is
     * stored only on a pass that gets past the ready and activity checks. A call that finds the
     * banner already ready returns early and keeps the earlier position.
     */
    void loadBanner(String adId, int position, String tag) {
        Utils.safelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerReady(adId)) {
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnBannerLoadedCallback");
                    sendMessage(jsonObject);
                    return;
                }
                Activity activity = ContextHolder.activity();
                if (activity == null) {
                    Log.w(TAG, "loadBanner, current activity is null");
                    return;
                }
                OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
                if (helper == null) {
                    helper = OxBannerAdHelper.createAd(activity, adId);
                    helper.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnBannerLoadedCallback");
                            sendMessage(jsonObject);

                        }

                        // The display and display-failure events are overridden with empty bodies
                        // that do not call the base methods, so no Unity message is sent for them.
                        @Override
                        public void onAdDisplayed() {
                        }

                        @Override
                        public void onAdLoadFailed(String adImpl, String error) {
                            super.onAdLoadFailed(adImpl, error);
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);

                            JsonUtils.putString(jsonObject, "error", error);
                            JsonUtils.putString(jsonObject, "type", "OnBannerLoadFailedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdDisplayFailed(String adImpl, String error) {
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnBannerClickedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);

                            JsonUtils.putString(jsonObject, "type", "OnBannerOpenedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);

                            JsonUtils.putString(jsonObject, "type", "OnBannerClosedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnBannerExpandedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnBannerCollapsedCallback");
                            sendMessage(jsonObject);
                        }
                    });

                    bannerAdHelperMap.put(adId, helper);
                }
                // Overwrites any earlier position for this id on every load that reaches here,
                // including reloads of an existing helper.
                adPositionMap.put(adId, position);
                helper.loadAd(tag);
            }
        });
    }

    /**
     * Checks the banner, MREC, interstitial and rewarded maps in that order and reports to the
     * first helper found. An id registered in two formats therefore reaches only the earlier one.
     * Open-ad helpers are not in this chain, and an id found in none of the four maps is ignored.
     */
    void reportShowAdLimitedByClient(String adId, String placement, String reason) {
        OxBannerAdHelper bannerAdHelper = bannerAdHelperMap.get(adId);
        if (bannerAdHelper != null) {
            bannerAdHelper.onClientShowingLimitation(placement, reason);
            return;
        }
        OxMrecAdHelper mrecAdHelper = mRecAdHelperMap.get(adId);
        if (mrecAdHelper != null) {
            mrecAdHelper.onClientShowingLimitation(placement, reason);
            return;
        }
        OxInterstitialAdHelper interstitialAdHelper = interstitialAdHelperMap.get(adId);
        if (interstitialAdHelper != null) {
            interstitialAdHelper.onClientShowingLimitation(placement, reason);
            return;
        }
        OxRewardedAdHelper rewardedAdHelper = rewardedAdHelperMap.get(adId);
        if (rewardedAdHelper != null) {
            rewardedAdHelper.onClientShowingLimitation(placement, reason);
        }
    }

    /**
     * Only stores the tokens for the initialization callback to read. Because that callback reads
     * the field live, this can be called before or after initialization.
     */
    void setAdjustTokens(OxAdjustTokens oxAdjustTokens) {
        this.oxAdjustTokens = oxAdjustTokens;
    }

    int getFrequencyOfEvent(int oxEvent) {
        return OxAdSdkManager.getInstance().getFrequencyOfEvent(oxEvent);
    }

    double getLtAdValue() {
        return OxAdSdkManager.getInstance().getLtAdValue();
    }

    boolean isBannerReady(String adId) {
        OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * Does nothing until loadBanner has made a helper. requireAdContainer creates or reuses the
     * wrapper and reapplies gravity from the stored position; the ad is then shown into it.
     * Setting the wrapper visible afterwards undoes an earlier hideBanner.
     */
    void showBanner(String adId, String tag) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            ViewGroup parent = requireAdContainer(adId);
            helper.showAd(parent, tag);
            parent.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides the ad through its helper, then sets the wrapper to GONE. The wrapper stays attached
     * and cached, so showBanner reuses it. If showBanner never ran there is no wrapper, and only
     * the helper is hidden.
     */
    void hideBanner(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            helper.hideAd();
            ViewGroup container = adContainerMap.get(adId);
            if (container == null) {
                return;
            }
            container.setVisibility(View.GONE);
        });
    }

    /**
     * Removes the helper, position and wrapper for the id, destroys the helper and detaches the
     * wrapper from its parent view. The next loadBanner and showBanner for the id therefore start
     * with a new helper and a new wrapper.
     */
    void destroyBanner(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.remove(adId);
            adPositionMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
            ViewGroup container = adContainerMap.remove(adId);
            if (container != null) {
                ViewParent parent = container.getParent();
                // The instanceof test also covers a wrapper that is already detached, whose
                // getParent returns null.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
            }
        });
    }

    /**
     * Needs a helper from an earlier loadBanner; without one the requested refresh setting is
     * dropped.
     */
    void enableBannerAutoRefresh(String adId, boolean isAutoRefresh) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper bannerAdHelper = bannerAdHelperMap.get(adId);
            if (bannerAdHelper == null) {
                return;
            }
            if (isAutoRefresh) {
                bannerAdHelper.startAutoRefresh();
            } else {
                bannerAdHelper.stopAutoRefresh();
            }
        });
    }

    /**
     * Same flow as loadInterstitial with the open-ad map and event names. Like interstitial and
     * rewarded loads, and unlike banner and MREC loads, it runs on the calling thread.
     */
    void loadOpenAd(String adId, final String tag) {
        if (isOpenAdReady(adId)) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "ad_id", adId);
            JsonUtils.putString(jsonObject, "type", "OnOpenAdLoadedCallback");
            sendMessage(jsonObject);
            return;
        }
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "loadOpenAd, current activity is null");
            return;
        }
        OxOpenAdsHelper helper = openAdHelperMap.get(adId);
        if (helper == null) {
            helper = OxOpenAdsHelper.createAd(activity, adId);
            helper.setAdListener(new OpenAdsListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdLoadedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdLoadFailed(String adImpl, String error) {
                    super.onAdLoadFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdLoadFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdDisplayedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdDisplayFailed(String adImpl, String error) {
                    super.onAdDisplayFailed(adImpl, error);
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "error", error);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdDisplayFailedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdClickedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdOpenedCallback");
                    sendMessage(jsonObject);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnOpenAdClosedCallback");
                    sendMessage(jsonObject);
                }
            });
            openAdHelperMap.put(adId, helper);
        }
        helper.loadAd(tag);
    }

    /**
     * False when the id was never loaded or was destroyed, because the map then has no helper.
     */
    boolean isOpenAdReady(String adId) {
        OxOpenAdsHelper helper = openAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }
    /**
     * No-op without a helper for the id.
     */
    void showOpenAd(String adId, String tag) {
        OxOpenAdsHelper helper = openAdHelperMap.get(adId);
        if (helper != null) {
            helper.showAd(tag);
        }
    }

    /**
     * Removal inside the runnable means a later loadOpenAd builds a fresh helper.
     */
    void destroyOpenAd(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxOpenAdsHelper helper = openAdHelperMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
        });
    }

    /**
     * Only reaches an existing helper, so it must follow a loadOpenAd for the id.
     */
    void setOpenAdReloadAfterFailed(String adId, boolean isReloadAfterFailed) {
        OxOpenAdsHelper helper = openAdHelperMap.get(adId);
        if (helper != null) {
            helper.setReloadAfterFailed(isReloadAfterFailed);
        }
    }


    /**
     * Mirrors loadBanner. The whole load runs in a UI runnable, the position goes into the same
     * adPositionMap shared with banners, and display and display-failure events send no message. A
     * call that finds the MREC ready returns before the position is stored.
     */
    void loadMRec(String adId, int position, String tag) {
        Utils.safelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMRecReady(adId)) {
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils.putString(jsonObject, "ad_id", adId);
                    JsonUtils.putString(jsonObject, "type", "OnMRecLoadedCallback");
                    sendMessage(jsonObject);
                    return;
                }
                Activity activity = ContextHolder.activity();
                if (activity == null) {
                    Log.w(TAG, "loadMRec, current activity is null");
                    return;
                }
                OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
                if (helper == null) {
                    helper = OxMrecAdHelper.createAd(activity, adId);
                    helper.setAdListener(new MrecAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecLoadedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdDisplayed() {
                        }

                        @Override
                        public void onAdLoadFailed(String adImpl, String error) {
                            super.onAdLoadFailed(adImpl, error);
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "error", error);
                            JsonUtils.putString(jsonObject, "type", "OnMRecLoadFailedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdDisplayFailed(String adImpl, String error) {
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecClickedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecOpenedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecClosedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecExpandedCallback");
                            sendMessage(jsonObject);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject jsonObject = new JSONObject();
                            JsonUtils.putString(jsonObject, "ad_id", adId);
                            JsonUtils.putString(jsonObject, "type", "OnMRecCollapsedCallback");
                            sendMessage(jsonObject);
                        }
                    });

                    mRecAdHelperMap.put(adId, helper);
                }
                adPositionMap.put(adId, position);
                helper.loadAd(tag);
            }
        });
    }

    boolean isMRecReady(String adId) {
        OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * Same steps as showBanner: create or reuse the wrapper, reapply gravity from the stored
     * position, show the ad into it, then make the wrapper visible.
     */
    void showMRec(String adId, String tag) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            ViewGroup parent = requireAdContainer(adId);
            helper.showAd(parent, tag);
            parent.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides through the helper, then sets the wrapper GONE if showMRec ever created one; the
     * wrapper is kept for reuse.
     */
    void hideMRec(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            helper.hideAd();
            ViewGroup container = adContainerMap.get(adId);
            if (container == null) {
                return;
            }
            container.setVisibility(View.GONE);
        });
    }

    /**
     * Same teardown as destroyBanner against the MREC helper map. The position and container
     * entries live in maps shared with banners, keyed by the same ad id.
     */
    void destroyMRec(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.remove(adId);
            adPositionMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
            ViewGroup container = adContainerMap.remove(adId);
            if (container != null) {
                ViewParent parent = container.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
            }

        });
    }

    /**
     * Needs a helper from an earlier loadMRec; otherwise the setting is dropped.
     */
    void enableMRecAutoRefresh(String adId, boolean isAutoRefresh) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper mrecAdHelper = mRecAdHelperMap.get(adId);
            if (mrecAdHelper == null) {
                return;
            }
            if (isAutoRefresh) {
                mrecAdHelper.startAutoRefresh();
            } else {
                mrecAdHelper.stopAutoRefresh();
            }
        });
    }

    /**
     * Called only from the UI runnables in showBanner and showMRec. On first use for an id, it
     * builds a non-clickable FrameLayout, adds it to the window root at wrap-content size and
     * caches it. Every call then rewrites the gravity from adPositionMap. For example, load at one
     * position and show, then reload at another position and show again: the same wrapper moves to
     * the new gravity.
     */
    private ViewGroup requireAdContainer(String adId) {
        Activity activity = ContextHolder.activity();
        ViewGroup container = adContainerMap.get(adId);
        if (container == null) {
            container = new FrameLayout(activity);
            container.setClickable(false);
            ViewGroup rootView = rootView();
            rootView.addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerMap.put(adId, container);
        }
        // The cast relies on the root view giving its children FrameLayout.LayoutParams.
        // getLayoutParams is not null here because addView has already attached the wrapper with
        // layout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        layoutParams.gravity = Utils.getAdPosition(adPositionMap.get(adId));
        container.setLayoutParams(layoutParams);
        return container;
    }

    /**
     * Uses getRootView of the decor view when it is a ViewGroup, and otherwise falls back to the
     * decor view itself. It requires a current activity.
     */
    private ViewGroup rootView() {
        Activity activity = ContextHolder.activity();
        View rootView = activity.getWindow().getDecorView().getRootView();
        ViewGroup container;
        if (rootView instanceof ViewGroup) {
            container = (ViewGroup) rootView;
        } else {
            container = (ViewGroup) activity.getWindow().getDecorView();
        }
        return container;
    }

    /**
     * Max 相关
     */
    public void setBannerExtraParametersForMax(String adId, String key, String value) {
        // The parameter is applied to the helper inside a UI runnable. If loadBanner has not yet
        // made a helper for the id, the parameter is dropped. The four setters below follow the
        // same rule for their formats.
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    public void setMRecExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    public void setInterstitialExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    public void setOpenAdExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxOpenAdsHelper helper = openAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    public void setRewardedExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    /**
     * Returns silently without a current activity, as setGameLevel does, so the user id is not
     * passed on in that case.
     */
    public void setUserId(String userId) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setUserId(activity, userId);
    }

    /**
     * Also skipped silently when no activity is current.
     */
    public void setExtraParameter(String key, String value) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setExtraParameter(activity, key, value);
    }

    /**
     * Passed straight to the SDK with no activity check.
     */
    public void trackEvent(String eventName, Bundle args) {
        OxAdSdkManager.getInstance().trackEvent(eventName, args);
    }


    public void setPangleId(String pangleId) {
    }

    /**
     * All Unity-bound messages go through this method and arrive at OnOxCallback as a single JSON
     * string. toString runs inside the task, when the worker thread reaches it, so a change made
     * to the object after this call would be sent in its changed form. Every caller here builds a
     * fresh object and does not touch it again.
     */
    private static void sendMessage(final JSONObject jsonObject) {
        // Callbacks are posted to a single thread, so they reach the Unity object
        // "PrilaRenCallbacks" in the order they were sent.
        threadPoolExecutor.execute(() -> UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", jsonObject.toString()));
    }


    /**
     * Builds the threads for the shared message executor.
     */
    private static class SdkThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            // Every thread made by this factory has the same name, so in a thread dump a replaced
            // pool thread can only be told apart by id.
            Thread thread = new Thread(r, "Ox-Unity-Plugin:shared-thread");
            thread.setDaemon(true);
            // Thread.MAX_PRIORITY only raises the scheduling hint for the delivery thread; it
            // gives no timing guarantee.
            thread.setPriority(Thread.MAX_PRIORITY);
            // An exception that escapes the thread's run method is logged under this class's tag
            // instead of reaching the default handler.
            thread.setUncaughtExceptionHandler((t, e) -> Log.e(TAG, "Caught unhandled exception", e));
            return thread;
        }
    }

}
