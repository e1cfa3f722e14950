package com.cleversolutions.ads

/**
 * The state of one network's ad, as the network list shows it.
 */
interface AdStatusHandler {
    fun getAdType(): AdType
    fun isAdCached(): Boolean
    fun getStatus(): String
    fun getError(): String
    fun getIdentifier(): String
    fun getVersionInfo(): String
    /**
     * Flips whether loads and shows pass over this network's ad.
     */
    fun toggleIgnoreMode()
}
