/*
 * Connects the SuperAwesome SDK to the mediation framework through one banner agent type and one
 * full-screen agent type used for both interstitial and rewarded ads. Banner agents own their
 * SABannerAd view and receive its events directly. Full-screen agents are driven by the static
 * SAInterstitialAd and SAVideoAd APIs, whose single listener is this adapter, set in initMain.
 * Those events carry a placement id, are posted to CASHandler and then routed to agents kept in
 * two maps keyed by that id. Full-screen events therefore only reach agents once initMain has
 * registered the listeners.
 */
package com.cleversolutions.adapters.awesome

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd

class SuperAwesomeAdapter : MediationAdapter("SuperAwesome"), SAInterface {

    private class BannerAgent(private val bannerId: Int, private val tabletId: Int, private val mpuId: Int) :
            MediationBannerAgent(), SAInterface {

        /**
         * Drawn once per agent and set on every view this agent creates, so reloaded views keep
         * the same id.
         */
        private val adId = SAUtils.randomNumberBetween(1000000, 1500000)
        private var adView: SABannerAd? = null
        /**
         * Set after each load and cleared by the first showAd, so play runs once per loaded view.
         */
        private var showPending = false

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(getView())
            adView = null
        }

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun getView(): SABannerAd? = adView

        /**
         * A missing view makes the safe call yield null, so readiness is false until a view exists
         * and reports an available ad.
         */
        override fun isAdReady(): Boolean = super.isAdReady() && getView()?.hasAdAvailable() == true

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            (target as? SABannerAd)?.close()
        }

        override fun onEvent(placementId: Int, event: SAEvent?) {
            // The view may be loaded with any of the three ids, so an event for any of them
            // belongs to this agent.
            if (bannerId != placementId && placementId != tabletId && placementId != mpuId) return

            when (event) {
                SAEvent.adLoaded,
                SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adFailedToShow -> showFailed("Internal", 4000L)
                SAEvent.adClicked -> onAdClicked()
                else -> log("Unknown event: $event")
            }
        }

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // Example: loadedSizeIndex 2 with no "banner_mpu" setting gives mpuId 0, which fails
            // the check below and reports a wrong size.
            val placementId = when (loadedSizeIndex) {
                1 -> tabletId
                2 -> mpuId
                else -> bannerId
            }
            if (placementId < 1) {
                onAdWrongSize()
                return
            }

            // The previous view goes to destroyMainThread, which closes it through
            // onDestroyMainThread before the new view replaces it.
            destroyMainThread(adView)
            adView = SABannerAd(findActivity()).apply {
                setId(adId)
                setListener(this@BannerAgent)
                if (isDemo) setTestMode(true)
                setColorTransparent()
                layoutParams = ViewGroup.LayoutParams(loadedSize.width, loadedSize.height)
                load(placementId)
            }
            showPending = true
            super.requestAd()
        }

        override fun showAd() {
            super.showAd()
            if (showPending) {
                showPending = false
                // Relies on the view created by requestAd still being present, which holds until
                // disposeAd clears it.
                getView()!!.play(findActivity())
            }
        }

    }

    private class InterstitialAgent(
            private val placementId: Int,
            private val isVideo: Boolean,
            private val closeButtonWarning: Boolean
    ) : MediationAgent() {

        /**
         * Show-phase events are ignored until this agent's showAd runs. The flag is cleared on
         * close or show failure, so later events for the placement are ignored too.
         */
        private var shown = false

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        /**
         * The SDK availability check itself is in isAdReadyMainThread.
         */
        override fun isAdReady(): Boolean = super.isAdReady() && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean =
                if (isVideo) SAVideoAd.hasAdAvailable(placementId)
                else SAInterstitialAd.hasAdAvailable(placementId)

        override fun onRequestMainThread() {
            // A cached ad for the placement is reported as loaded without starting a new load.
            if (isAdReadyMainThread()) {
                onAdLoaded()
            } else if (isVideo) {
                SAVideoAd.load(placementId, findActivity())
            } else {
                SAInterstitialAd.load(placementId, findActivity())
            }
        }

        override fun requestAd() {
            requestMainThread()
        }

        override fun showAd() {
            shown = true
            if (isVideo) {
                SAVideoAd.setCloseButtonWarning(closeButtonWarning)
                SAVideoAd.play(placementId, findActivity())
            } else {
                SAInterstitialAd.play(placementId, findActivity())
            }
        }

        fun handleEvent(event: SAEvent?) {
            when (event) {
                SAEvent.adLoaded,
                SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adShown -> if (shown) onAdShown()
                SAEvent.adClicked -> if (shown) onAdClicked()
                // Only agents built with closeButtonWarning true report completion, and only
                // initRewarded builds them that way.
                SAEvent.adEnded -> if (shown && closeButtonWarning) onAdCompleted()
                SAEvent.adFailedToShow -> if (shown) {
                    shown = false
                    Log.e("CAS", "Catched SuperAwesome", Error())
                    showFailed("Internal", -1L)
                }
                SAEvent.adClosed -> if (shown) {
                    shown = false
                    onAdClosed()
                }
                else -> {
                }
            }
        }

    }

    override fun getVersionAndVerify(): String {
        // Reads VERSION_NAME by reflection, so a missing BuildConfig class or field throws instead
        // of returning a version.
        val buildConfig = Class.forName("tv.superawesome.sdk.BuildConfig")
        return buildConfig.getField("VERSION_NAME").get(null) as String
    }

    override fun getRequiredVersion(): String = "7.2.19"

    /**
     * Interstitial and rewarded agents are kept apart, so one id may appear in both maps. onEvent
     * then delivers the event to both.
     */
    private val placements = mutableMapOf<Int, InterstitialAgent>()
    private val rewardedPlacements = mutableMapOf<Int, InterstitialAgent>()

    override fun initMain() {
        val application = contextService.application
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        AwesomeAds.init(application, settings.debugMode)
        SAVideoAd.enableSmallClickButton()
        SAVideoAd.enableCloseButton()
        onInitializeDelayed()
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Outside demo mode, missing keys yield 0. The banner agent accepts these and rejects them
        // only in requestAd when that size is requested.
        return if (info.isDemo) BannerAgent(30471, 30475, 30472)
        else with(info.readSettings()) {
            BannerAgent(optInt("banner_Id", 0),
                optInt("banner_tablet", 0),
                optInt("banner_mpu", 0))
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val placementId: Int
        val isVideo: Boolean
        if (info.isDemo) {
            placementId = 30473
            isVideo = false
            SAInterstitialAd.enableTestMode()
        } else {
            val settings = info.readSettings()
            placementId = settings.optInt("inter_Id", 0)
            // Interstitials reject a missing or non-positive id when the agent is created.
            if (placementId < 1) throw Error("Empty ID")
            isVideo = settings.optInt("isInterVideo", 0) > 0
        }
        // Each map holds one agent per id, so a second agent would replace the first and take over
        // its events. Creation fails instead.
        if (placements.containsKey(placementId)) throw Error("Placement already exist")

        val agent = InterstitialAgent(placementId, isVideo, false)
        placements[placementId] = agent
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo) SAVideoAd.enableTestMode()
        val placementId = info.getInt("reward_Id", 30479, 0)
        // Same one-agent-per-id rule as interstitials, but no check on the id's value is made
        // here.
        if (rewardedPlacements.containsKey(placementId)) throw Error("Placement already exist")
        val agent = InterstitialAgent(placementId, true, true)
        rewardedPlacements[placementId] = agent
        return agent
    }

    override fun onEvent(placementId: Int, event: SAEvent?) {
        // Lookup and handling run in a task posted to CASHandler, not inside the SDK callback. A
        // placement with no agent in either map is ignored.
        CASHandler.post {
            placements[placementId]?.handleEvent(event)
            rewardedPlacements[placementId]?.handleEvent(event)
        }
    }
}
