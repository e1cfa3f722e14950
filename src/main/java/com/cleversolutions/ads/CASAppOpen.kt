/*
 * Wraps the AdMob adapter's app-open ad, found by network name at construction, and passes loads
 * and shows straight to it.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.AppOpenAdAdapter

/**
 * An app-open ad of the AdMob network's ad unit [adUnitId].
 */
class CASAppOpen(manager: MediationManager, adUnitId: String) {
    /**
     * Throws when no adapter has net "AdMob"; the adapter's default initAppOpenAd throws too.
     */
    private val ad: AppOpenAdAdapter = manager.getAdapter("AdMob")?.initAppOpenAd(adUnitId, this)
        ?: throw IllegalStateException("AdMob adapter not found")

    fun isAdAvailable(): Boolean = ad.isAdAvailable()

    fun loadAd(context: Context, landscape: Boolean, callback: LoadAdCallback?) =
        ad.loadAd(context, landscape, callback)

    /**
     * The fullScreen flag is always false.
     */
    fun show(activity: Activity, callback: AdCallback?) = ad.show(activity, callback, false)
}
