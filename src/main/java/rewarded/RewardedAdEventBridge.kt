/*
 * Relays Yandex rewarded ad events to the AdMob mediation callback. Most events map one to one. A
 * show reports two AdMob events, an earned reward is wrapped in RewardItemAdapter, and a show
 * failure is translated by the supplied AdErrorConverter before it is passed on.
 */
package rewarded

import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import errors.AdErrorConverter

class RewardedAdEventBridge(
    private val rewardedAdCallback: MediationRewardedAdCallback,
    private val errorConverter: AdErrorConverter
) :
    RewardedAdEventListener {

    /**
     * Opened is reported before video start, so AdMob sees the ad open first.
     */
    override fun onAdShown() {
        rewardedAdCallback.onAdOpened()
        rewardedAdCallback.onVideoStart()
    }

    override fun onAdDismissed() {
        rewardedAdCallback.onAdClosed()
    }

    override fun onAdClicked() {
        rewardedAdCallback.reportAdClicked()
    }

    override fun onAdImpression(impressionData: ImpressionData?) {
        rewardedAdCallback.reportAdImpression()
    }

    override fun onRewarded(reward: Reward) {
        val rewardItem: RewardItem = RewardItemAdapter(reward)
        rewardedAdCallback.onUserEarnedReward(rewardItem)
    }

    override fun onAdFailedToShow(adError: AdError) {
        rewardedAdCallback.onAdFailedToShow(errorConverter.convert(adError))
    }
}
