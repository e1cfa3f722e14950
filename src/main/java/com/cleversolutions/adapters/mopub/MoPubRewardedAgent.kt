/*
 * Loads and shows MoPub rewarded ads through static MoPubRewardedAds calls keyed by unit ID, so
 * the agent holds no ad object and checks readiness by unit. Before each load and show, the reward
 * manager is given the current activity when the context is one.
 */
package com.cleversolutions.adapters.mopub

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds

class MoPubRewardedAgent(val unit: String) : MediationAgent() {

    private fun updateActivity() {
        (context as? Activity)?.let(MoPubRewardedAdManager::updateActivity)
    }

    override fun getVersionInfo(): String {
        return "5.16.4"
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && MoPubRewardedAds.hasRewardedAd(unit)
    }

    override fun onRequestMainThread() {
        updateActivity()
        // Location from the CAS targeting options goes into the request. With no targeting,
        // keywords are "gmext", as in the other MoPub agents.
        val parameters = CAS.getTargetingOptions().location.let { location ->
            MoPubAdapter.collectTargeting().let {
                if (it.isEmpty()) {
                    MoPubRewardedAdManager.RequestParameters("gmext", "", location)
                } else {
                    MoPubRewardedAdManager.RequestParameters("", it, location)
                }
            }
        }
        MoPubRewardedAds.loadRewardedAd(unit, parameters)
    }

    override fun requestAd() = requestMainThread()

    override fun showAd() {
        updateActivity()
        MoPubRewardedAds.showRewardedAd(unit)
    }
}
