/*
 * Loads and shows an Audience Network interstitial. requestAd defers to requestMainThread.
 * onRequestMainThread builds the ad for the current activity, starts its load with this agent as
 * listener, and keeps the instance for readiness checks and for showAd. SDK callbacks are mapped
 * to base notifications, and disposeAd hands the instance to destroyMainThread.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

internal class FacebookInterstitialAgent(
    private val placementId: String
) : MediationAgent(), InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    override fun isAdReady(): Boolean {
        return super.isAdReady() && checkAdReadyMainThread()
    }

    override fun isAdReadyMainThread(): Boolean {
        val ad = interstitialAd
        // Ready only when an instance exists, has loaded and has not been invalidated.
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? InterstitialAd)?.destroy()
    }

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // Any Throwable thrown while building or loading the ad becomes a load failure instead of
        // escaping.
        try {
            val ad = InterstitialAd(findActivity(), placementId)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(this).build())
            // The instance is stored only after loadAd returns without throwing.
            interstitialAd = ad
        } catch (ex: Throwable) {
            onAdFailedToLoad(ex.toString())
        }
    }

    override fun showAd() {
        // Needs a stored ad; if there is none, !! throws a NullPointerException.
        interstitialAd!!.show()
    }

    override fun onLoggingImpression(ad: Ad?) {

    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        onAdShown()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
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
