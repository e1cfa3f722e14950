/*
 * Loads and holds one Yandex banner view for CAS. requestAd either re-reports an ad that is
 * already ready, or disposes the current view, fixes loadedSize from size and asks for a
 * main-thread request. onRequestMainThread then resolves the block id, builds a BannerAdView sized
 * from loadedSize and starts loading it with targeting options. SDK callbacks become CAS events,
 * and the refresh timer is paused while the user is outside the app after a click. bannerView is
 * the shared state: getView exposes it, and disposeAd destroys and clears it.
 */
package com.cleversolutions.adapters.yandex

import android.graphics.Point
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds

class YandexBannerAgent(private val placement: String) : MediationBannerAgent(),
    BannerAdEventListener {
    var bannerView: BannerAdView? = null

    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()

    override fun getView(): View? = bannerView

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        // Error code 4 is reported as "No Fill"; every other code forwards the SDK's description.
        if (adRequestError.code == 4) onAdFailedToLoad("No Fill")
        else onAdFailedToLoad(adRequestError.description)
    }

    override fun onLeftApplication() {
        // Notify that an ad has been clicked.
        onAdClicked()
        // Banner refresh is paused while the user is away after the click; onReturnedToApplication
        // lifts the pause.
        refreshTimerPause = true
    }

    override fun onReturnedToApplication() {
        refreshTimerPause = false
    }

    override fun onAdLoaded() {
        // Drop the centering rule from the first WebView inside the banner
        bannerView?.run {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is WebView) {
                    val params = child.layoutParams
                    if (params is RelativeLayout.LayoutParams) {
                        params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                        child.layoutParams = params
                    }
                    // The loop stops at the first WebView even when its params are not
                    // RelativeLayout params, so later WebViews are never changed.
                    break
                }
            }
        }
        // The base load notification comes after the layout change, so the view is already
        // adjusted when CAS learns it loaded.
        super.onAdLoaded()
    }

    //region Main Thread
    private fun resolveBlockId(): String? {
        // Demo mode ignores placement and picks a test block by the closest of three sizes.
        if (isDemo) {
            val found = findClosestSize(
                arrayOf(
                    // Standard 320x50
                    Point(320, 50),
                    // Leaderboard 728x90
                    Point(728, 90),
                    // Medium Rectangle 300x250
                    Point(300, 250)
                )
            )
            // Index into the sizes above: 1 gives 728x90, 2 gives 300x250, 0 gives 320x50; -1 (no
            // size fits, already reported as a failure) gives no block and so no load.
            return when (found) {
                -1 -> null
                1 -> "R-M-DEMO-728x90"
                2 -> "R-M-DEMO-300x250"
                else -> "R-M-DEMO-320x50"
            }
        }
        return placement
    }

    override fun onRequestMainThread() {
        // A null block id means no demo size fit, so no view is created and bannerView stays null.
        val blockId = resolveBlockId() ?: return
        val adView = BannerAdView(contextService.context).also {
            bannerView = it
            it.blockId = blockId
            // Adaptive sizes get a flexible size built from loadedSize's width and height; other
            // sizes request that exact width and height.
            if (loadedSize.isAdaptive) {
                it.adSize = AdSize.flexibleSize(
                    loadedSize.width, loadedSize.height
                )
            } else {
                it.adSize = AdSize(loadedSize.width, loadedSize.height)
            }
            it.setBannerAdEventListener(this)
        }
        val requestBuilder = AdRequest.Builder()
        CAS.getTargetingOptions().run {
            // Targeting is added only when known: an age above 0, gender 1 (male) or 2 (female),
            // and a non-null location.
            if (age > 0) requestBuilder.setAge(age.toString())
            if (gender == 1) requestBuilder.setGender("male")
            else if (gender == 2) requestBuilder.setGender(
                "female"
            )
            location?.let { requestBuilder.setLocation(it) }
        }
        adView.loadAd(requestBuilder.build())
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            // The listener is cleared before destroy, so this agent is no longer registered on the
            // discarded view.
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }
    //endregion

    //region Request
    override fun requestAd() {
        if (isAdReady()) {
            onAdLoaded()
        } else {
            disposeAd()
            // loadedSize is captured before the request, so onRequestMainThread builds the view
            // with the size in effect at this call.
            loadedSize = size
            requestMainThread()
            super.requestAd()
        }
    }
    //endregion

    //region Dispose
    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }
    //endregion
}
