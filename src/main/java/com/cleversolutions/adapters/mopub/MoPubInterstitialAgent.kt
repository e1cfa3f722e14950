/*
 * Each requestAd destroys the previous MoPubInterstitial and builds a new one for the current
 * activity, with this agent as its listener. The agent then loads it on the main thread with
 * targeting keywords. MoPub listener callbacks map one to one onto the framework's ad events.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MoPubInterstitialAgent(private val unit: String) : MediationAgent(),
    MoPubInterstitial.InterstitialAdListener {

    private var interstitial: MoPubInterstitial? = null

    override fun getVersionInfo(): String {
        return "5.16.4"
    }

    /**
     * Counts as cached only once an interstitial object exists; readiness also needs MoPub's own
     * isReady.
     */
    override fun isAdCached() = super.isAdCached() && interstitial != null

    override fun isAdReady() = super.isAdReady() && interstitial?.isReady == true

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        onAdClicked()
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        onAdClosed()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, error: MoPubErrorCode?) {
        onAdFailedToLoad(error?.name)
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        onAdLoaded()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        onAdShown()
    }

    override fun onRequestMainThread() {
        // requestAd assigns the interstitial before requestMainThread, so it is set here.
        val ad = interstitial!!
        MoPubAdapter.collectTargeting().also {
            if (it.isEmpty()) {
                ad.setKeywords("gmext")
                ad.setUserDataKeywords("")
            } else {
                ad.setKeywords("")
                ad.setUserDataKeywords(it)
            }
        }
        ad.load()
    }

    override fun requestAd() {
        try {
            // Destroy errors are only logged, so a new interstitial is still built and loaded.
            interstitial?.destroy()
        } catch (e: Throwable) {
            warning("Destroy view error: $e")
        }
        interstitial = MoPubInterstitial(findActivity(), unit).apply {
            setInterstitialAdListener(this@MoPubInterstitialAgent)
            if (isDemo) setTesting(true)
        }
        requestMainThread()
    }

    override fun showAd() {
        interstitial!!.show()
    }
}
