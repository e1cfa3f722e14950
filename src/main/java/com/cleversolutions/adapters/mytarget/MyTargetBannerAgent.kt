/*
 * Shows myTarget banners for the mediation framework. Each request disposes the previous view,
 * records the requested size, and builds a new MyTargetView on the main thread. The slot and ad
 * size are chosen from that size, and an empty specific slot falls back to the banner slot.
 * myTarget listener events are forwarded as mediation events. disposeAd passes the view to
 * destroyMainThread, which ends in onDestroyMainThread calling destroy.
 */
package com.cleversolutions.adapters.mytarget

import android.view.View
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.my.target.ads.MyTargetView
import kotlin.math.roundToInt

internal class MyTargetBannerAgent(
        private val bannerSlotId: Int,
        private val leaderSlotId: Int,
        private val mrecSlotId: Int,
        private val adaptiveSlotId: Int) : MediationBannerAgent(),
        MyTargetView.MyTargetViewListener {

    var adView: MyTargetView? = null

    /*
     * Mediation
     */
    override fun getVersionInfo(): String =
        "5.12.2"

    override fun getView(): View? =
        adView

    /**
     * An ad that is already ready is reported loaded again without a new request.
     */
    override fun requestAd() {
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        disposeAd()
        // The size is captured here, so a later change to size does not affect the view built in
        // onRequestMainThread.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adView)
        adView = null
    }

    override fun onRequestMainThread() {
        val context = contextService.context
        val loadedWidth = loadedSize.width
        val loadedHeight = loadedSize.height
        val slotId: Int
        val size: MyTargetView.AdSize
        if (loadedWidth == 320 && loadedHeight == 50) {
            size = MyTargetView.AdSize.ADSIZE_320x50
            slotId = bannerSlotId
        } else if (loadedWidth == 728 && loadedHeight == 90) {
            size = MyTargetView.AdSize.ADSIZE_728x90
            // A slot of 0 or less means no dedicated slot, so the plain banner slot is used.
            slotId = if (leaderSlotId > 0) leaderSlotId else bannerSlotId
        } else if (loadedWidth == 300 && loadedHeight == 250) {
            size = MyTargetView.AdSize.ADSIZE_300x250
            slotId = if (mrecSlotId > 0) mrecSlotId else bannerSlotId
        } else if (loadedHeight < loadedWidth * 0.75f) {
            slotId = if (adaptiveSlotId > 0) adaptiveSlotId else bannerSlotId
            // Divides density by densityDpi/160, e.g. density 2.625 and densityDpi 420 give
            // 2.625/2.625, so width 360 becomes 360.
            val dp = loadedWidth * context.resources.displayMetrics.density /
                    (context.resources.displayMetrics.densityDpi / 160f)
            size = MyTargetView.AdSize.getAdSizeForCurrentOrientation(dp.roundToInt(), context)
        } else {
            onAdWrongSize()
            return
        }
        // The fallback banner slot can itself be unset, which also ends as a wrong size.
        if (slotId <= 0) {
            onAdWrongSize()
            return
        }

        val adView = MyTargetView(context)
        adView.slotId = slotId
        adView.adSize = size
        // Automatic refresh is off, so each view loads a single ad and new ads come only through
        // requestAd.
        adView.setRefreshAd(false)
        adView.setMediationEnabled(false)
        adView.setListener(this)
        val customParams = adView.customParams
        val options = CAS.getTargetingOptions()
        customParams.setAge(options.age)
        // Only 1 and 2 are passed on; every other gender value becomes -1.
        customParams.setGender(when (options.gender) {
            1 -> 1
            2 -> 2
            else -> -1
        })
        // The view is stored before load so getView and disposeAd can reach it while the request
        // is in flight.
        this.adView = adView
        adView.load()
    }

    override fun onShow(view: MyTargetView) {
        // No action needed for this event
    }

    override fun onLoad(view: MyTargetView) {
        onAdLoaded()
    }

    override fun onClick(view: MyTargetView) {
        onAdClicked()
    }

    override fun onNoAd(reason: String, view: MyTargetView) {
        onAdFailedToLoad(reason)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MyTargetView) {
            target.destroy()
        }
    }

}
