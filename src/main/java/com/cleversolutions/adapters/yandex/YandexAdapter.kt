/*
 * Plugs the Yandex Mobile Ads SDK into the CAS mediation layer. Construction logs the SDK version,
 * and initMain applies debug logging and consent before starting the SDK with this adapter as
 * listener. The SDK's completion callback is passed on as onInitialized(true). The three init
 * factories read block ids from MediationInfo and give each to a format agent that owns its own
 * SDK ad object.
 */
package com.cleversolutions.adapters.yandex

import android.util.Log
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds

class YandexAdapter : MediationAdapter("Yandex"), InitializationListener {

    init {
        Log.v("CAS", "Yandex Ads SDK version " + MobileAds.getLibraryVersion())
    }

    override fun getRequiredVersion(): String = "4.0.0"

    override fun getVersionAndVerify(): String =
        MobileAds.getLibraryVersion()

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MobileAds.enableLogging(enabled)
    }

    override fun initMain() {
        if (settings.debugMode) {
            onDebugModeChanged(true)
        }
        // A Ya_gdpr metadata value takes precedence over the CAS setting: "1" grants consent and
        // any other string denies it. Only when no metadata exists does settings.userConsent
        // apply, where 1 grants consent and other non-zero values deny it.
        getMetaData("Ya_gdpr")?.let {
            MobileAds.setUserConsent(it == "1")
        } ?: settings.userConsent.let {
            // 0 means consent was never set
            if (it != 0) MobileAds.setUserConsent(it == 1)
        }
        MobileAds.initialize(contextService.context, this)
    }

    override fun onInitSecondProcess() {
        // The secondary process gets an empty listener, so completion is not reported to CAS from
        // there.
        MobileAds.initialize(contextService.context, InitializationListener { })
    }

    override fun onInitializationCompleted() {
        onInitialized(true, "")
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Demo mode uses a fixed test block; otherwise a missing inter_id yields an empty block
        // id.
        val placement = if (info.isDemo) "R-M-DEMO-320x480"
        else info.getString("inter_id", "")
        return YandexInterstitialAgent(placement)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val rewarded = info.getString("reward_id", "R-M-DEMO-rewarded-client-side-rtb")
        return YandexRewardedAgent(rewarded)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val banner = info.getString("banner_id", "R-M-DEMO-320x50-app_install")
        return YandexBannerAgent(banner)
    }
}
