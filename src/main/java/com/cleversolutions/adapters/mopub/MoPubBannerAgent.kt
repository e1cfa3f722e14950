/*
 * Loads MoPub banners for three size classes, each with its own ad unit ID. requestAd maps the
 * requested height to a size type and checks that a unit exists for it. It then asks for
 * main-thread work, where onRequestMainThread destroys any previous MoPubView and builds a new one
 * with autorefresh off and targeting keywords. onBannerLoaded checks the returned ad size against
 * loadedSize. Expand and collapse callbacks pause and resume the refresh timer.
 */
package com.cleversolutions.adapters.mopub

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBannerAgent(
    private val banner: String,
    private val leader: String,
    private val mrec: String,
) : MediationBannerAgent(), MoPubView.BannerAdListener {

    /**
     * -1 until requestAd picks a size class; onRequestMainThread reads it to choose the unit ID.
     */
    private var sizeType = -1
    var bannerView: MoPubView? = null

    override fun getVersionInfo(): String {
        return "5.16.4"
    }

    override fun getView(): View? = bannerView

    override fun onBannerClicked(view: MoPubView?) {
        onAdClicked()
    }

    override fun onBannerCollapsed(view: MoPubView?) {
        refreshTimerPause = false
    }

    override fun onBannerExpanded(view: MoPubView?) {
        refreshTimerPause = true
    }

    override fun onBannerFailed(view: MoPubView?, error: MoPubErrorCode?) {
        onAdFailedToLoad(error?.name)
    }

    override fun onBannerLoaded(view: MoPubView) {
        val h = view.adHeight
        val w = view.adWidth
        // An ad larger than the recorded size fails, e.g. 728x90 returned for a 320x50 request.
        if (loadedSize.height < h || loadedSize.width < w) {
            onAdFailedToLoad("Loaded invalid size ($w:$h)")
        } else {
            onAdLoaded()
        }
    }

    override fun onRequestMainThread() {
        try {
            // Any earlier view is taken off the banner view and destroyed before a new one is
            // built. Destroy errors are only logged, so the reload still goes ahead.
            detachView()
            bannerView?.destroy()
        } catch (e: Throwable) {
            warning("On destroy error: $e")
        }
        val unitId = unitIdForSize(sizeType)
        if (unitId.isEmpty()) onAdWrongSize()
        else {
            val view = MoPubView(contextService.context).apply {
                bannerAdListener = this@MoPubBannerAgent
                setAdUnitId(unitId)
                setAutorefreshEnabled(false)
                if (isDemo) setTesting(true)
                // With no targeting, keywords are "gmext" and user-data keywords are empty;
                // otherwise the targeting string goes into user-data keywords and keywords are
                // cleared.
                MoPubAdapter.collectTargeting()
                    .also {
                        if (it.isEmpty()) {
                            setKeywords("gmext")
                            setUserDataKeywords("")
                        } else {
                            setKeywords("")
                            setUserDataKeywords(it)
                        }
                    }
            }
            bannerView = view
            view.loadAd()
        }
    }

    override fun requestAd() {
        val height = size.height
        // Heights map to size classes, e.g. 90 gives 2 (leaderboard), 100 gives 3, and 300 gives
        // -1, which has no unit and is reported as a wrong size.
        val type = when {
            height <= 50 -> 1
            height <= 90 -> 2
            height <= 250 -> 3
            else -> -1
        }
        val unitId = unitIdForSize(type)
        if (unitId.isEmpty()) onAdWrongSize()
        else {
            // The same size class with a ready ad reuses the current view without a new load.
            if (sizeType == type && isAdReady()) onAdLoaded()
            else {
                sizeType = type
                loadedSize = size
                requestMainThread()
                super.requestAd()
            }
        }
    }

    // 1 - banner, 2 - leaderboard (falls back to the banner unit), 3 - medium rectangle
    private fun unitIdForSize(type: Int): String {
        return when (type) {
            1 -> banner
            2 -> leader.ifEmpty { banner }
            3 -> mrec
            else -> ""
        }
    }
}
