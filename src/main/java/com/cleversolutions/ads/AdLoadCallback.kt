package com.cleversolutions.ads

/**
 * Load results of the mediation manager per ad type.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)
    /**
     * The manager passes the last agent's error, "No Fill" or "Manager is disabled".
     */
    fun onAdFailedToLoad(type: AdType, error: String?)
}
