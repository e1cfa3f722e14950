/*
 * Wraps one Yandex rewarded ad for CAS. requestAd asks for a main-thread request, and
 * onRequestMainThread creates a fresh RewardedAd for placement, loads it with targeting options
 * and keeps it in rewardedAd. Readiness requires the base check, a network connection and a loaded
 * ad, and showAd shows that stored ad. SDK callbacks map to CAS events: a reward becomes
 * completion, dismissal becomes close and leaving the app becomes a click. disposeAd destroys and
 * clears the stored ad.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexRewardedAgent(private val placement: String) : MediationAgent(),
    RewardedAdEventListener {
    private var rewardedAd: RewardedAd? = null

    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        // Code 4 becomes "No Fill"; other errors pass the SDK's description through.
        if (adRequestError.code == 4) onAdFailedToLoad("No Fill")
        else onAdFailedToLoad(adRequestError.description)
    }

    override fun onAdDismissed() = onAdClosed()

    override fun onLeftApplication() {
        // Notify that an ad has been clicked.
        onAdClicked()
    }

    override fun onReturnedToApplication() {

    }

    override fun isAdCached(): Boolean {
        // Reports cached only while an ad object exists, so after disposeAd this is false.
        return super.isAdCached() && rewardedAd != null
    }

    override fun onRewarded(reward: Reward) {
        // Any reward counts as completion; the reward's type and amount are not read.
        onAdCompleted()
    }

    //region Main Thread
    override fun onRequestMainThread() {
        val ad = RewardedAd(contextService.context)
        ad.blockId = placement
        ad.setRewardedAdEventListener(this)
        val requestBuilder = AdRequest.Builder()
        CAS.getTargetingOptions().run {
            // Age is sent only when above 0, gender only for 1 (male) or 2 (female), and location
            // only when non-null.
            if (age > 0) requestBuilder.setAge(age.toString())
            if (gender == 1) requestBuilder.setGender("male")
            else if (gender == 2) requestBuilder.setGender(
                "female"
            )
            location?.let { requestBuilder.setLocation(it) }
        }
        ad.loadAd(requestBuilder.build())
        // The reference is stored after loadAd is called and replaces any earlier instance.
        rewardedAd = ad
    }

    override fun isAdReadyMainThread(): Boolean {
        return rewardedAd?.isLoaded == true
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) {
            target.destroy()
        }
    }
    //endregion

    //region Request
    override fun requestAd() {
        requestMainThread()
    }
    //endregion

    //region Show
    override fun isAdReady(): Boolean {
        // The checks stop at the first false, so the main-thread load check runs only when the
        // base check passes and the network is connected.
        return super.isAdReady()
                && CASHandler.isNetworkConnected()
                && checkAdReadyMainThread()
    }

    override fun showAd() {
        rewardedAd!!.show()
    }
    //endregion

    //region Dispose
    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedAd)
        rewardedAd = null
    }
    //endregion
}
