/*
 * Exposes a Yandex reward as an AdMob reward item, reading type and amount on each call.
 */
package rewarded

import com.google.android.gms.ads.rewarded.RewardItem
import com.yandex.mobile.ads.rewarded.Reward

class RewardItemAdapter(private val reward: Reward) : RewardItem {

    override fun getType() = reward.type

    override fun getAmount() = reward.amount
}
