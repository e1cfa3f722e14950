package com.cleversolutions.ads

/**
 * Load result of a single ad, such as the app-open ad.
 */
interface LoadAdCallback {
    /**
     * Used by CASAppOpen, which loads outside the manager's waterfalls.
     */
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdError)
}
