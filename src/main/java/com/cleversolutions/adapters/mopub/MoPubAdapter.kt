/*
 * Connects the MoPub SDK to the mediation framework: initMain checks the audience setting and app
 * ID, then schedules the adapter itself (a `() -> Unit`) on the main thread, where invoke starts
 * SDK initialization. Once the SDK reports it is ready, the adapter registers itself as the single
 * MoPub rewarded listener. initRewarded fills the agents map, and every rewarded callback is
 * routed by ad unit ID to the matching agent. prepareSettings must have set appID before initMain
 * runs, or initialization fails. The companion object builds a keyword string from the global
 * targeting options.
 */
package com.cleversolutions.adapters.mopub

import androidx.annotation.MainThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

internal class MoPubAdapter : MediationAdapter("MoPub"),
        SdkInitializationListener,
        MoPubRewardedAdListener,
        () -> Unit {

    /**
     * Rewarded agents keyed by ad unit ID; written on the main thread, and a second agent with the
     * same unit replaces the first.
     */
    private val agents = mutableMapOf<String, MoPubRewardedAgent>()

    /*
     * CAS Mediation info block
     */
    override fun getRequiredVersion(): String =
        "5.16.4"
    /**
     * Reads the SDK version by reflection, so a missing MoPub class or field surfaces as an
     * exception here instead of a link error.
     */
    override fun getVersionAndVerify(): String {
        val clazz = Class.forName("com.mopub.common.MoPub")
        return clazz.getField("SDK_VERSION")[null] as String
    }

    override fun initMain() {
        // Initialization is refused for any taggedAudience value other than 2.
        if (settings.taggedAudience != 2) {
            onInitialized(false, "Not allowed to tagged for children apps")
            return
        }
        // An SDK already initialized elsewhere only needs the listener attached, because
        // onInitializationFinished will not be called again for this adapter.
        if (MoPub.isSdkInitialized()) {
            MoPubRewardedAds.setRewardedAdListener(this)
            onInitialized(true, "")
        } else if (appID.isEmpty()) {
            onInitialized(false, "Missing or Invalid MoPub Ad Unit ID")
        } else {
            // Resolve the current activity before scheduling initialization
            contextService.activity
            // Initialize MoPub SDK
            CASHandler.main(0L, this)
        }
    }

    /**
     * Runs on the main thread through CASHandler.main; any exception from building the
     * configuration or starting the SDK is reported as a failed initialization instead of
     * propagating.
     */
    override fun invoke() {
        try {
            val activity = contextService.activity
            val sdkConfiguration = SdkConfiguration.Builder(appID)
                    .withLogLevel(if (settings.debugMode) MoPubLog.LogLevel.DEBUG
                    else MoPubLog.LogLevel.NONE)
                    .build()
            MoPub.initializeSdk(activity, sdkConfiguration, this)
        } catch (ex: Throwable) {
            onInitialized(false, ex.toString())
        }
    }

    /**
     * The listener is attached before reporting success, so rewarded loads started after
     * initialization already have their callbacks routed.
     */
    override fun onInitializationFinished() {
        MoPubRewardedAds.setRewardedAdListener(this)
        onInitialized(true, "")
    }

    /**
     * A preset appID is kept. Otherwise the demo ID is used, or the first non-empty of inter_Id,
     * banner_Id and reward_Id; if all three are empty, appID stays empty and initMain fails.
     */
    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        if (appID.isEmpty()) {
            if (info.isDemo) {
                appID = "b195f8dd8ded45fe847ad89ed1d016da"
                return
            }
            val json = info.readSettings()
            appID = json.optString("inter_Id")
            if (appID.isNotEmpty()) return
            appID = json.optString("banner_Id")
            if (appID.isNotEmpty()) return
            appID = json.optString("reward_Id")
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (info.isDemo) {
            return MoPubBannerAgent(banner = "b195f8dd8ded45fe847ad89ed1d016da",
                    leader = "b195f8dd8ded45fe847ad89ed1d016da",
                    mrec = "252412d5e9364a05ab77d9396346d73d")
        }
        // Each size reads its own key, so a missing leader or MREC unit reaches the agent as
        // whatever optString returns for an absent key.
        return info.readSettings().run {
            val bannerID = optString("banner_Id")
            val leaderID = optString("banner_leadId")
            val mrecID = optString("banner_mrecId")
            MoPubBannerAgent(bannerID, leaderID, mrecID)
        }
    }

    /**
     * The debug value is used in debug builds; release has no fallback.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val interAdUnitId = info.getString(key = "inter_Id",
                debug = "24534e1901884e398f1253216226017e",
                release = null)
        return MoPubInterstitialAgent(interAdUnitId)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = MoPubRewardedAgent(info.getString(key = "reward_Id",
                debug = "920b6145fb1546cf8b5cf2ac34638bb7",
                release = null))
        // Registration is posted to the main thread, so a callback arriving before it runs finds
        // no agent and is ignored by the null-safe lookups below.
        CASHandler.main { agents[agent.unit] = agent }
        return agent
    }

    /*
     * Rewarded ads events
     */
    override fun onRewardedAdLoadSuccess(adUnitId: String) {
        // Unknown unit IDs are silently dropped by the null-safe call, here and in every callback
        // below.
        agents[adUnitId]?.onAdLoaded()
    }

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        agents[adUnitId]?.onAdFailedToLoad(errorCode.name)
    }

    override fun onRewardedAdStarted(adUnitId: String) {
        agents[adUnitId]?.onAdShown()
    }

    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
        agents[adUnitId]?.showFailed(errorCode.name, 0L)
    }

    override fun onRewardedAdClicked(adUnitId: String) {
        agents[adUnitId]?.onAdClicked()
    }

    override fun onRewardedAdClosed(adUnitId: String) {
        agents[adUnitId]?.onAdClosed()
    }

    /**
     * One completion can name several units, and each registered agent among them is rewarded.
     */
    override fun onRewardedAdCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
        for (id in adUnitIds) {
            agents[id]?.onAdCompleted()
        }
    }

    /**
     * Builds MoPub keyword extras from the CAS targeting options.
     */
    companion object TargetingExtras {

        @MainThread
        fun collectTargeting(): String {
            // Example: age 25 and gender 2 give "gmext,m_age:25,m_gender:f"; age 0 and gender 1
            // give "gmext,,m_gender:m".
            val extras = StringBuilder()
            extras.append("gmext,")

            // Tracks whether any option was set, so an untargeted user yields an empty string
            // instead of the bare prefix.
            var used = false
            val options = CAS.getTargetingOptions()
            options.location?.let {
                used = true
            }
            options.age.let { age ->
                if (age > 0) {
                    used = true
                    extras.append("m_age:$age")
                }
            }
            // The separator is always appended, so the gender field keeps its position even when
            // age is absent.
            extras.append(',')
            options.gender.let { gender ->
                if (gender == 1) {
                    used = true
                    extras.append("m_gender:m")
                } else if (gender == 2) {
                    used = true
                    extras.append("m_gender:f")
                }
            }
            return if (used) extras.toString() else ""
        }

    }

}
