// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener, which is not served here.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
