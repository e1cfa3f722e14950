/*
 * Registers the myTarget SDK with the mediation layer. It reads the SDK version through reflection
 * and names a minimum version, then sets the default loading mode before setup. initMain pushes
 * debug, CCPA, GDPR and age-restriction flags into MyTargetPrivacy before starting the SDK. The
 * banner, interstitial and rewarded agents are built from slot IDs in the placement settings, and
 * banners use fixed demo IDs in demo mode.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy

/**
 * Mediation adapter for the myTarget SDK.
 */

@Suppress("SpellCheckingInspection")
class MyTargetAdapter : MediationAdapter("myTarget") {
    
    init {
        MyTargetManager()
    }

    /**
     * Class.forName throws if the myTarget classes are absent, so a missing SDK fails here instead
     * of returning a version.
     */
    override fun getVersionAndVerify(): String =
        Class.forName("com.my.target.common.MyTargetVersion")
            .getField("VERSION")
            .get(null) as String

    override fun getRequiredVersion(): String =
        "5.12.2"

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MyTargetManager.setDebugMode(enabled)
    }

    override fun initMain() {
        onDebugModeChanged(settings.debugMode)

        // Metadata overrides settings: "0" grants CCPA consent, any other value withholds it, and
        // a settings status of 0 leaves the flag untouched.
        var privacy = getMetaData("MT_ccpa")
        if (privacy != null) {
            MyTargetPrivacy.setCcpaUserConsent(privacy == "0")
        } else {
            val status = settings.ccpaStatus
            if (status != 0) {
                MyTargetPrivacy.setCcpaUserConsent(status == 2)
            }
        }

        // For GDPR, the metadata value "1" or a userConsent of 1 grants consent, any other
        // non-zero status withholds it, and 0 sends nothing.
        privacy = getMetaData("MT_gdpr")
        if (privacy != null) {
            MyTargetPrivacy.setUserConsent(privacy == "1")
        } else {
            val status = settings.userConsent
            if (status != 0) {
                MyTargetPrivacy.setUserConsent(status == 1)
            }
        }

        // A taggedAudience of 0 leaves age restriction unset, 1 marks the user restricted, and any
        // other value clears it.
        val audience = settings.taggedAudience
        if (audience != 0) {
            MyTargetPrivacy.setUserAgeRestricted(audience == 1)
        }

        MyTargetManager.initSdk(contextService.context)

        // Success is reported as soon as initSdk returns, without waiting for an SDK callback.
        onInitialized(true, "")
    }


    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) MyTargetBannerAgent(7250, 81624, 64525, 794557)
        else {
            // Any slot key missing from the settings becomes 0.
            val json = info.readSettings()
            MyTargetBannerAgent(
                json.optInt("banner_SlotID", 0),
                json.optInt("banner_LeadID", 0),
                json.optInt("banner_MrecID", 0),
                json.optInt("banner_AdaptID", 0)
            )
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return MyTargetInterstitialAgent(info.getInt("inter_SlotID", 10138, null))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return MyTargetRewardedAgent(info.getInt("reward_SlotID", 45101, null))
    }

}
