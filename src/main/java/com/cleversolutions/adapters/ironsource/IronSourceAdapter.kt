/*
 * Connects a mediation framework to the IronSource SDK, using its demand-only mode for
 * interstitial and rewarded ads and its regular banner API for banners. Settings supply the app
 * key, then initMain registers listeners, lifecycle callbacks and privacy metadata before
 * scheduling itself as a main-thread callback that sets user targeting and posts the SDK init.
 * Interstitial and rewarded agents are stored in maps keyed by their instance id. The adapter is
 * the single demand-only listener and routes each SDK callback to the agent with the matching id.
 * One banner agent per adapter listens to its own banner layout, and load errors from all three ad
 * types are turned into framework messages by one shared mapping.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.ContextProvider
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * The adapter implements () -> Unit so it can hand itself to CASHandler.main as the deferred init
 * step, and the listener interfaces so one object receives every demand-only and log callback.
 */
class IronSourceAdapter : MediationAdapter("IronSource"),
    ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener,
    Application.ActivityLifecycleCallbacks, () -> Unit, LogListener {

    override fun getRequiredVersion(): String = "7.1.5"

    /**
     * Keyed by instance id. A callback whose id is null or was never registered finds no agent and
     * is silently ignored, and a second agent with the same id replaces the first.
     */
    private val interstitialAgents = mutableMapOf<String, IronSourceInterstitialAgent>()
    private val rewardedAgents = mutableMapOf<String, IronSourceRewardedAgent>()
    /**
     * Set once by initBanner; nothing shown here clears it, so a second initBanner call on the
     * same adapter throws.
     */
    private var bannerAgent: IronSourceBannerAgent? = null

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        // The key is only taken from the mediation info when empty, so an app ID already set is
        // kept.
        if (appID.isEmpty()) {
            appID = info.getString("appId", "IRONSOURCE_APP_KEY", "")
        }
    }

    override fun getVersionAndVerify(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun initMain() {
        if (appID.isEmpty()) {
            // With no key, init fails at once and no listeners, lifecycle callbacks or privacy
            // values are registered.
            onInitialized(false, "Empty App ID")
        } else {
            val activity = contextService.activity
            // Needed so that resume and pause of the host activities reach IronSource.onResume and
            // onPause below.
            activity.application.registerActivityLifecycleCallbacks(this)
            onDebugModeChanged(settings.debugMode)
            // Listeners are set before initISDemandOnly runs, so no early load callback can be
            // missed.
            IronSource.setISDemandOnlyInterstitialListener(this)
            IronSource.setISDemandOnlyRewardedVideoListener(this)
            // Manifest meta-data takes priority over the settings
            if (getMetaData("IS_ccpa") != null) {
                IronSource.setMetaData(
                    "do_not_sell",
                    if (getMetaData("IS_ccpa") == "0") "false" else "true"
                )
            } else if (settings.ccpaStatus != 0) {
                // With no IS_ccpa manifest value, ccpaStatus 2 gives "false" and any other
                // non-zero status gives "true", while 0 leaves do_not_sell unset.
                IronSource.setMetaData(
                    "do_not_sell",
                    if (settings.ccpaStatus == 2) "false" else "true"
                )
            }
            // taggedAudience 1 marks the user as child-directed, any other non-zero value as not,
            // and 0 sends nothing.
            if (settings.taggedAudience != 0) {
                IronSource.setMetaData(
                    "is_child_directed",
                    if (settings.taggedAudience == 1) "true" else "false"
                )
            }
            // A manifest IS_gdpr of "1" grants consent and any other value denies it; otherwise
            // userConsent 1 grants, other non-zero values deny, and 0 leaves consent unset.
            if (getMetaData("IS_gdpr") != null) {
                IronSource.setConsent(getMetaData("IS_gdpr") == "1")
            } else if (settings.userConsent != 0) {
                IronSource.setConsent(settings.userConsent == 1)
            }
            // Runs invoke on the main handler with zero delay, after every privacy value above has
            // been set.
            CASHandler.main(0L, this)
        }
    }

    override fun invoke() { // Init IS
        initSdk()
    }

    private fun initSdk() {
        // Optional user targeting data
        try {
            val options = CAS.getTargetingOptions()
            val segment = IronSourceSegment()
            // The segment is only sent when something was filled, e.g. age 25 with gender 0 sends
            // a segment carrying only the age.
            var haveData = false
            if (options.age != 0) {
                segment.age = options.age
                haveData = true
            }
            if (options.gender == 1) {
                segment.gender = "male"
                haveData = true
            } else if (options.gender == 2) {
                segment.gender = "female"
                haveData = true
            }
            if (haveData) {
                IronSource.setSegment(segment)
            }
        } catch (e: Throwable) {
            // A targeting failure is only logged; SDK init still goes ahead.
            warning("Set Segment failed: $e")
        }

        CASHandler.postUnsafe(Runnable {
            try {
                // Hands the current activity, when there is one, to the SDK before init.
                contextService.activityOrNull?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                // Only the interstitial and rewarded units are started in demand-only mode;
                // banners get their own init in initBanner.
                IronSource.initISDemandOnly(
                    contextService.application, appID,
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.REWARDED_VIDEO
                )
                // Success is reported through onInitializeDelayed, while any exception in this
                // block reports a failed init with its message.
                onInitializeDelayed()
            } catch (e: Throwable) {
                onInitialized(false, e.localizedMessage ?: "Exception on init")
            }
        })
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val agent = IronSourceInterstitialAgent(info.getString("inter_Id", "0", null))
        // Registration is posted to the main handler, so the agent is returned before it is in the
        // map and a callback that runs first finds no agent.
        CASHandler.main { interstitialAgents[agent.interstitialId] = agent }
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = IronSourceRewardedAgent(info.getString("reward_Id", "0", null))
        CASHandler.main { rewardedAgents[agent.rewardedId] = agent }
        return agent
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (bannerAgent != null) throw Exception("Already exist")
        val placementId = info.getString("banner_Placement", "", "")
        val activity = contextService.activity
        // Banners use the regular IronSource.init with the banner unit, separate from the
        // demand-only init of the other two units.
        IronSource.init(activity, appID, IronSource.AD_UNIT.BANNER)
        val agent = IronSourceBannerAgent(placementId)
        bannerAgent = agent
        return agent
    }

    // region ::  Demand Only Listener

    override fun onInterstitialAdReady(id: String?) {
        // Every demand-only callback below follows the same pattern: look up the agent by id and
        // forward the event.
        interstitialAgents[id]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(id: String?, error: IronSourceError?) {
        reportLoadError(interstitialAgents[id], error)
    }

    override fun onInterstitialAdOpened(id: String?) {
        interstitialAgents[id]?.onAdShown()
    }

    override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) {
        // Show failures pass the SDK message, or "Unknown" when there is none, with 0L as the
        // second argument.
        interstitialAgents[id]?.showFailed(error?.errorMessage ?: "Unknown", 0L)
    }

    override fun onInterstitialAdClicked(id: String?) {
        interstitialAgents[id]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(id: String?) {
        interstitialAgents[id]?.onAdClosed()
    }

    override fun onRewardedVideoAdLoadSuccess(id: String?) {
        rewardedAgents[id]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(id: String?, error: IronSourceError?) {
        reportLoadError(rewardedAgents[id], error)
    }

    override fun onRewardedVideoAdShowFailed(id: String?, error: IronSourceError?) {
        rewardedAgents[id]?.showFailed(error?.errorMessage ?: "Unknown", 0L)
    }

    override fun onRewardedVideoAdOpened(id: String?) {
        rewardedAgents[id]?.onAdShown()
    }

    override fun onRewardedVideoAdClosed(id: String?) {
        rewardedAgents[id]?.onAdClosed()
    }

    override fun onRewardedVideoAdRewarded(id: String?) {
        // The rewarded callback is what marks the rewarded ad as completed.
        rewardedAgents[id]?.onAdCompleted()
    }

    override fun onRewardedVideoAdClicked(id: String?) {
        rewardedAgents[id]?.onAdClicked()
    }

    // endregion
    // region ::  Activity lifecycle and utils

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        try {
            // Activities whose local class name starts with "com.ironsource.sdk." are skipped, so
            // the SDK's own ad screens do not trigger onResume or onPause.
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (e: Throwable) {
            // Exceptions are logged, not thrown, so an SDK failure cannot break the host app's
            // lifecycle.
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onDebugModeChanged(enabled: Boolean) {
        IronSource.setAdaptersDebug(enabled)
        // The log listener is attached when debug is on, sending SDK messages through onLog into
        // the adapter log.
        if (enabled) IronSource.setLogListener(this)
    }

    override fun onLog(tag: IronSourceLogger.IronSourceTag?, message: String?, logLevel: Int) {
        if (message != null) log(message)
    }

    /**
     * Maps an SDK error to a failure message, and a null agent is ignored. For example, code 610
     * gives "No Fill", 1004 gives "Empty Waterfall" and 520 gives "No Internet". Codes 600, 527
     * and 506 keep the SDK message and add 10.0f or 120.0f as a second argument. Any other code,
     * or a null error, passes the raw message, which may be null. The e!! calls only run when a
     * code matched, so e is non-null there.
     */
    private fun reportLoadError(agent: MediationAgent?, e: IronSourceError?) {
        if (agent == null) return
        when (e?.errorCode) {
            1004 -> agent.onAdFailedToLoad("Empty Waterfall")
            IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, 510,
            IronSourceError.ERROR_BN_LOAD_NO_FILL, 610 -> agent.onAdFailedToLoad("No Fill")
            520 -> agent.onAdFailedToLoad("No Internet")
            600 -> agent.onAdFailedToLoad(e!!.errorMessage, 10.0f)
            527, 506 -> agent.onAdFailedToLoad(e!!.errorMessage, 120.0f)
            else -> agent.onAdFailedToLoad(e?.errorMessage)
        }
    }

    // endregion
    // region ::  MediationAgent classes

    private class IronSourceInterstitialAgent(
        val interstitialId: String
    ) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        /**
         * Ready needs base readiness, a network connection and the SDK's own ready flag for this
         * id, so losing the network makes a loaded ad report not ready.
         */
        override fun isAdReady(): Boolean {
            return super.isAdReady() && CASHandler.isNetworkConnected() &&
                    IronSource.isISDemandOnlyInterstitialReady(interstitialId)
        }

        override fun requestAd() {
            // The load result comes back through the adapter's listener, matched by
            // interstitialId.
            IronSource.loadISDemandOnlyInterstitial(
                findActivity(),
                interstitialId
            )
        }

        override fun showAd() {
            (context as? Activity)?.let {
                // When the agent's context is an Activity, it is given to the SDK before showing.
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyInterstitial(interstitialId)
        }
    }

    private class IronSourceRewardedAgent(
        val rewardedId: String
    ) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        /**
         * Same three checks as the interstitial agent, using the SDK's rewarded availability for
         * rewardedId.
         */
        override fun isAdReady(): Boolean {
            return super.isAdReady() && CASHandler.isNetworkConnected() &&
                    IronSource.isISDemandOnlyRewardedVideoAvailable(rewardedId)
        }

        override fun requestAd() {
            IronSource.loadISDemandOnlyRewardedVideo(
                findActivity(),
                rewardedId
            )
        }

        override fun showAd() {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyRewardedVideo(rewardedId)
        }
    }

    /**
     * An inner class so it can use the adapter's reportLoadError; it is its banner's
     * BannerListener.
     */
    private inner class IronSourceBannerAgent(
        private val placementId: String
    ) : MediationBannerAgent(false, 3), BannerListener {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        /**
         * The layout from the latest request; it is replaced on each new load and cleared by
         * disposeAd.
         */
        private var bannerLayout: IronSourceBannerLayout? = null
        override fun getView(): IronSourceBannerLayout? =
            bannerLayout

        override fun requestAd() {
            // When already ready, the agent reports loaded again without starting a new load.
            if (isAdReady()) {
                onAdLoaded()
            } else when (size) {
                AdSize.BANNER -> {
                    // The previous layout is destroyed before a new one is created; a failure
                    // there is only logged.
                    if (getView() != null) try {
                        IronSource.destroyBanner(getView())
                    } catch (e: Throwable) {
                        Log.e("CAS", "Catched IronSource banner destroy previous", e)
                    }
                    loadedSize = size
                    val banner = IronSource.createBanner(findActivity(), ISBannerSize.BANNER)
                    banner.bannerListener = this
                    // detachView runs while bannerLayout still holds the old layout, before the
                    // new one takes its place.
                    detachView()
                    bannerLayout = banner
                    IronSource.loadBanner(banner, placementId)
                    // The base request runs only after the SDK load has started.
                    super.requestAd()
                }
                AdSize.MEDIUM_RECTANGLE -> {
                    if (getView() != null) try {
                        IronSource.destroyBanner(getView())
                    } catch (e: Throwable) {
                        Log.e("CAS", "Catched IronSource banner destroy previous", e)
                    }
                    loadedSize = size
                    val banner = IronSource.createBanner(findActivity(), ISBannerSize.RECTANGLE)
                    banner.bannerListener = this
                    detachView()
                    bannerLayout = banner
                    IronSource.loadBanner(banner, placementId)
                    super.requestAd()
                }
                AdSize.LEADERBOARD -> {
                    if (getView() != null) try {
                        IronSource.destroyBanner(getView())
                    } catch (e: Throwable) {
                        Log.e("CAS", "Catched IronSource banner destroy previous", e)
                    }
                    loadedSize = size
                    val banner = IronSource.createBanner(findActivity(), ISBannerSize.LARGE)
                    banner.bannerListener = this
                    detachView()
                    bannerLayout = banner
                    IronSource.loadBanner(banner, placementId)
                    super.requestAd()
                }
                else -> onAdWrongSize()
            }
        }

        override fun disposeAd() {
            // The base dispose runs first, then the layout is destroyed and cleared, so the next
            // requestAd has no old layout to destroy.
            super.disposeAd()
            if (getView() != null) {
                destroyMainThread(getView())
                IronSource.destroyBanner(getView())
                bannerLayout = null
            }
        }

        override fun onBannerAdLoaded() {
            onAdLoaded()
        }

        override fun onBannerAdLoadFailed(error: IronSourceError?) {
            // Banner load failures use the same error mapping as the full-screen ads.
            reportLoadError(this, error)
        }

        override fun onBannerAdClicked() {
            onAdClicked()
        }

        /**
         * Presented, dismissed and left-application events are not forwarded.
         */
        override fun onBannerAdScreenPresented() {}

        override fun onBannerAdScreenDismissed() {}

        override fun onBannerAdLeftApplication() {}
    }

    // endregion
}
