/*
 * Loads and shows myTarget interstitials. Each request runs on the main thread: it destroys the
 * previous ad, creates a new one with the global age and gender targeting, and starts loading. The
 * ad counts as ready only when the base state agrees and the loaded ad has an ad source. myTarget
 * callbacks map one-to-one onto mediation events, and video completion is ignored.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd

internal class MyTargetInterstitialAgent(
        private val slotId: Int)
    : MediationAgent(), InterstitialAd.InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    /*
     * Mediation
     */
    override fun getVersionInfo(): String =
        "5.12.2"

    override fun requestAd() {
        requestMainThread()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && interstitialAd != null
    }

    override fun isAdReady(): Boolean {
        // A stored ad is not enough to show; myTarget must also have filled adSource.
        return super.isAdReady() && interstitialAd?.adSource != null
    }

    override fun onRequestMainThread() {
        // A failure while destroying the old ad is only logged, so it cannot block the new
        // request.
        try {
            interstitialAd?.destroy()
        } catch (ex: Throwable) {
            warning("On destroy error: $ex")
        }
        val interstitialAd = InterstitialAd(slotId, contextService.context)
        interstitialAd.listener = this
        interstitialAd.setMediationEnabled(false)
        val customParams = interstitialAd.customParams
        val options = CAS.getTargetingOptions()
        customParams.setAge(options.age)
        // Genders other than 1 and 2 are sent as -1.
        customParams.setGender(when (options.gender) {
            1 -> 1
            2 -> 2
            else -> -1
        })
        this.interstitialAd = interstitialAd
        interstitialAd.load()
    }

    override fun showAd() {
        interstitialAd!!.show(findActivity())
    }

    /*
     * Ad callback's
     */
    override fun onDisplay(ad: InterstitialAd) {
        onAdShown()
    }

    override fun onLoad(ad: InterstitialAd) {
        onAdLoaded()
    }

    override fun onVideoCompleted(ad: InterstitialAd) {
        // No action needed for this event
    }

    override fun onClick(ad: InterstitialAd) {
        onAdClicked()
    }

    override fun onDismiss(ad: InterstitialAd) {
        onAdClosed()
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        onAdFailedToLoad(reason)
    }

}
