/*
 * Loads and shows an Audience Network rewarded video, following the same main-thread request,
 * readiness and disposal path as the interstitial agent. Unlike that agent, it treats the
 * impression callback as the ad being shown, and it calls onAdCompleted when the video completes.
 * Its cache check also requires a stored instance.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

internal class FacebookRewardedAgent(
    private val placementId: String
) : MediationAgent(), RewardedVideoAdListener {

    private var rewardedVideoAd: RewardedVideoAd? = null

    override fun isAdCached(): Boolean {
        // Cached only if the base class agrees and an instance has been stored.
        return super.isAdCached() && rewardedVideoAd != null
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && checkAdReadyMainThread()
    }

    override fun isAdReadyMainThread(): Boolean {
        val ad = rewardedVideoAd
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedVideoAd)
        rewardedVideoAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? RewardedVideoAd)?.destroy()
    }

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // Any Throwable thrown while building or loading becomes a load failure; the field is set
        // only after loadAd returns.
        try {
            val ad = RewardedVideoAd(findActivity(), placementId)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(this).build())
            rewardedVideoAd = ad
        } catch (ex: Throwable) {
            onAdFailedToLoad(ex.toString())
        }
    }

    override fun showAd() {
        // Needs a stored ad; if there is none, !! throws a NullPointerException.
        rewardedVideoAd!!.show()
    }

    override fun onLoggingImpression(ad: Ad?) {
        // The shown state is reported on the logged impression, because no separate display
        // callback is handled.
        onAdShown()
    }

    override fun onRewardedVideoCompleted() {
        onAdCompleted()
    }

    override fun onRewardedVideoClosed() {
        onAdClosed()
    }

    override fun onAdLoaded(ad: Ad?) {
        onAdLoaded()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        if (error == null) {
            onAdFailedToLoad("Error is NULL")
        } else {
            onAdFailedToLoad("${error.errorMessage} Code ${error.errorCode}",
                180f)
        }
    }

    override fun onAdClicked(ad: Ad?) {
        onAdClicked()
    }

    override fun getVersionInfo(): String = "6.4.0"
}
