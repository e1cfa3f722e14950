package com.cleversolutions.ads

/**
 * Events of an ad being shown.
 */
interface AdCallback {
    fun onShown(ad: AdStatusHandler)
    fun onShowFailed(message: String)
    fun onClicked()
    /**
     * The manager forwards this only for rewarded ads.
     */
    fun onComplete()
    fun onClosed()
}
