/*
 * Holds the single settings and targeting objects that every manager and adapter reads.
 */
package com.cleversolutions.ads.android

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.TargetingOptions

object CAS {
    private val settings = AdsSettings()
    private val targetingOptions = TargetingOptions()

    /**
     * The same instance on every call; managers clear and refill its adapters list.
     */
    fun getSettings(): AdsSettings = settings

    fun getTargetingOptions(): TargetingOptions = targetingOptions

    fun getSDKVersion(): String = "1.0.0"
}
