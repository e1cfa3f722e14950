/*
 * Loads an Audience Network banner and exposes it as the agent's view. requestAd maps the
 * requested size to one of three heights at the same width. It reports an already valid view as
 * loaded; otherwise it creates or reuses an AdView and starts a load with this agent as listener.
 * disposeAd resets the size choice and hands the view to destroyMainThread, and
 * onDestroyMainThread destroys any AdView it receives.
 */
package com.cleversolutions.adapters.audiencenet

import android.graphics.Point
import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

internal class FacebookBannerAgent(
    private val placementId: String
) : MediationBannerAgent(), AdListener {

    private var adView: AdView? = null

    override fun isAdReady(): Boolean {
        // A null view fails this check, since null == false is false.
        return super.isAdReady() && adView?.isAdInvalidated == false
    }

    override fun disposeAd() {
        super.disposeAd()
        // A negative index makes the next requestAd choose a size again.
        loadedSizeIndex = -1
        destroyMainThread(adView)
        adView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? AdView)?.destroy()
    }

    override fun getView(): View? = adView

    override fun requestAd() {
        if (loadedSize != size || loadedSizeIndex < 0) {
            val w: Int = size.width
            val index = findClosestSize(
                arrayOf(Point(w, 50), Point(w, 90), Point(w, 250))
            )
            // A negative index stops the request here.
            if (index < 0) return
        }
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        // An existing view is loaded again; a new one is built only when none exists yet.
        val ad = adView ?: AdView(
            context ?: contextService.context,
            placementId,
            when (loadedSizeIndex) {
                0 -> AdSize.BANNER_HEIGHT_50
                1 -> AdSize.BANNER_HEIGHT_90
                2 -> AdSize.RECTANGLE_HEIGHT_250
                else -> {
                    onAdWrongSize()
                    return
                }
            }
        ).also { adView = it }
        val loadAdConfig = ad.buildLoadAdConfig().apply {
            withAdListener(this@FacebookBannerAgent)
        }.build()
        ad.loadAd(loadAdConfig)
        super.requestAd()
    }

    override fun onLoggingImpression(ad: Ad?) {

    }

    override fun onAdLoaded(ad: Ad?) {
        onAdLoaded()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        if (error == null) {
            onAdFailedToLoad("Error is NULL")
        } else {
            // The message and the code are joined, so message X with code 2 gives "X Code 2".
            onAdFailedToLoad("${error.errorMessage} Code ${error.errorCode}",
                180f)
        }
    }

    override fun onAdClicked(ad: Ad?) {
        onAdClicked()
    }

    override fun getVersionInfo(): String = "6.4.0"
}
