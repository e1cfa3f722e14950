/*
 * Connects the Audience Network SDK to the mediation framework. prepareSettings gathers placement
 * IDs from the remote settings into placementIds. initMain later applies test, privacy and
 * mixed-audience flags and then initializes the SDK with those IDs, so the IDs reach the SDK only
 * if prepareSettings runs first. The SDK result comes back through the InitListener override and
 * is passed on to the base class. The three init methods each build one agent for a format, with
 * that format's own placement ID.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.AudienceNetworkAds.InitListener
import com.facebook.ads.AudienceNetworkAds.InitResult

internal class FacebookAdapter : MediationAdapter("Facebook"), InitListener {

    override fun getRequiredVersion(): String = "6.4.0"
    override fun getVersionAndVerify(): String {
        // Reads the SDK's VERSION_NAME by reflection; if the class or the field is missing, this
        // throws instead of returning a value.
        val buildConfig = Class.forName("com.facebook.ads.BuildConfig")
        return buildConfig.getField("VERSION_NAME").get(null) as String
    }

    /**
     * A set, so an ID shared by several formats is sent to the SDK only once.
     */
    private val placementIds = HashSet<String>()

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        if (info.isDemo) {
            // This is demo ID
            placementIds += "YOUR_PLACEMENT_ID"
            return
        }
        val json = info.readSettings()
        // A missing key yields the empty default, and empty IDs are skipped.
        var placementId = json.optString("banner_PlacementID", "")
        if (placementId.isNotEmpty()) placementIds += placementId
        placementId = json.optString("inter_PlacementID", "")
        if (placementId.isNotEmpty()) placementIds += placementId
        placementId = json.optString("reward_PlacementID", "")
        if (placementId.isNotEmpty()) placementIds += placementId
    }

    override fun initMain() {
        val context = contextService.context
        if (isDemoAdMode()) {
            AdSettings.setTestMode(true)
            AdSettings.setDebugBuild(true)
            AdSettings.turnOnSDKDebugger(context)
        }
        val uspStatus = settings.ccpaStatus
        // Zero leaves the SDK's data processing options untouched.
        if (uspStatus != 0) {
            // Status 1 enables Limited Data Use, any other set status clears the options
            if (uspStatus == 1) {
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            } else {
                AdSettings.setDataProcessingOptions(arrayOf())
            }
        }
        if (settings.taggedAudience == 1) {
            AdSettings.setMixedAudience(true)
        }
        // If the SDK is already initialized, success is reported at once through the base
        // two-argument callback and the SDK is not initialized again.
        if (AudienceNetworkAds.isInitialized(context)) {
            onInitialized(true, "")
        } else {
            AudienceNetworkAds.buildInitSettings(context).apply {
                withPlacementIds(placementIds.toList())
                withInitListener(this@FacebookAdapter)
                initialize()
            }
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent = FacebookBannerAgent(
        info.getString("banner_PlacementID", "YOUR_PLACEMENT_ID", null)
    )

    override fun initInterstitial(info: MediationInfo): MediationAgent = FacebookInterstitialAgent(
        info.getString("inter_PlacementID", "YOUR_PLACEMENT_ID", null)
    )

    override fun initRewarded(info: MediationInfo): MediationAgent = FacebookRewardedAgent(
        info.getString("reward_PlacementID", "YOUR_PLACEMENT_ID", null)
    )

    /**
     * A null result counts as a failure, with the message "Internal error".
     */
    override fun onInitialized(result: InitResult?) {
        if (result?.isSuccess == true) {
            super.onInitialized(true, "")
        } else {
            super.onInitialized(false, result?.message ?: "Internal error")
        }
    }
}
