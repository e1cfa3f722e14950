package com.cleversolutions.ads.mediation

/**
 * Runs a bidding agent's ad through the network: the manager's [MediationAgent] for a bidding entry
 * delegates its request, show and dispose here.
 */
interface MediationBridge {
    /**
     * The markup is nullable, so a bridge must also handle a request made without one.
     */
    fun requestAd(withMarkup: String?)
    fun showAd()
    fun disposeAd()
}
