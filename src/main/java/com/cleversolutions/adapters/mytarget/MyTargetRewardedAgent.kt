package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd

/**
 * Loads and shows myTarget rewarded ads in the same way as the interstitial agent. Each
 * main-thread request replaces the previous ad, applies age and gender targeting, and loads.
 * Readiness also requires a non-null ad source. The reward callback is turned into a completion
 * event, which is what marks the user as rewarded.
 */
internal class MyTargetRewardedAgent(
        private val slotId: Int)
    : MediationAgent(), RewardedAd.RewardedAdListener {

    private var rewardedAd: RewardedAd? = null

    /*
     * Mediation
     */
    override fun getVersionInfo(): String =
        "5.12.2"

    override fun requestAd() {
        requestMainThread()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardedAd != null
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && rewardedAd?.adSource != null
    }

    override fun onRequestMainThread() {
        // Destroy errors are logged, not thrown, so the replacement ad is still created.
        try {
            rewardedAd?.destroy()
        } catch (ex: Throwable) {
            warning("On destroy error: $ex")
        }
        val rewardedAd = RewardedAd(slotId, contextService.context)
        rewardedAd.listener = this
        rewardedAd.setMediationEnabled(false)
        val customParams = rewardedAd.customParams
        val options = CAS.getTargetingOptions()
        customParams.setAge(options.age)
        // Genders other than 1 and 2 become -1.
        customParams.setGender(when (options.gender) {
            1 -> 1
            2 -> 2
            else -> -1
        })
        this.rewardedAd = rewardedAd
        rewardedAd.load()
    }

    override fun showAd() {
        rewardedAd!!.show(findActivity())
    }

    /*
     * Ad callback's
     */
    override fun onDisplay(ad: RewardedAd) {
        onAdShown()
    }

    override fun onLoad(ad: RewardedAd) {
        onAdLoaded()
    }

    /**
     * The reward details are not used; any reward counts as completion.
     */
    override fun onReward(reward: Reward, ad: RewardedAd) {
        onAdCompleted()
    }

    override fun onClick(ad: RewardedAd) {
        onAdClicked()
    }

    override fun onDismiss(ad: RewardedAd) {
        onAdClosed()
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        onAdFailedToLoad(reason)
    }

}
