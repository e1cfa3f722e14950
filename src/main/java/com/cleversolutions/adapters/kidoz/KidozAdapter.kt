/*
 * Connects the Kidoz SDK to the mediation framework. prepareSettings reads an app ID and token,
 * initMain starts the SDK with them, and one agent per ad format loads and shows ads. Startup is
 * shared through initializeSdk, which each caller, adapter or agent, passes itself to. If the SDK
 * is already up, that caller hears success at once; otherwise it becomes the single SDK listener,
 * and its onInitSuccess starts its own load. Agents keep a pending flag per request, so error and
 * no-fill callbacks only report a failure while a load is outstanding.
 */
package com.cleversolutions.adapters.kidoz

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

class KidozAdapter : MediationAdapter("Kidoz"), SDKEventListener {

    /**
     * Kidoz token, filled together with appID in prepareSettings; initMain will not start the SDK
     * while either is empty.
     */
    private var token = ""

    override fun getVersionAndVerify(): String {
        return KidozSDK.getSDKVersion()
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent =
        KidozBannerAgent()

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        KidozInterstitialAgent(KidozInterstitial.AD_TYPE.INTERSTITIAL)

    override fun initMain() {
        // Both credentials must already be set by prepareSettings, or init is reported as failed
        // without calling the SDK.
        if (appID.isEmpty() || token.isEmpty()) {
            onInitialized(false, "App ID or Token Not Found")
        } else {
            onDebugModeChanged(settings.debugMode)
            initializeSdk(this)
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent =
        KidozInterstitialAgent(KidozInterstitial.AD_TYPE.REWARDED_VIDEO)

    override fun onDebugModeChanged(enabled: Boolean) {
        KidozSDK.setLoggingEnabled(enabled)
    }

    override fun onInitError(error: String?) {
        // A null SDK error is passed on as an empty message.
        onInitialized(false, error ?: "")
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun prepareSettings(info: MediationInfo) {
        // Settings are only read while a credential is still empty, so values from an earlier call
        // are kept.
        if (appID.isEmpty() || token.isEmpty()) {
            // Demo requests use fixed values in place of the network's own settings.
            if (info.isDemo) {
                appID = "YOUR_KIDOZ_APP_ID"
                token = "YOUR_KIDOZ_TOKEN"
            } else {
                info.readSettings().also {
                    // Missing keys give empty strings, which initMain then treats as not
                    // configured.
                    appID = it.optString("AppID", "")
                    token = it.optString("Token", "")
                }
            }
        }
    }

    override fun getRequiredVersion(): String = "8.9.0"

    /**
     * When the SDK is not yet initialised, the listener replaces any earlier one and hears the
     * result of initialize. initialize is called in both branches with the adapter's current
     * credentials.
     */
    private fun initializeSdk(listener: SDKEventListener) {
        if (KidozSDK.isInitialised()) {
            listener.onInitSuccess()
        } else {
            KidozSDK.setSDKListener(listener)
        }
        KidozSDK.initialize(contextService.activity, appID, token)
    }

    /**
     * Banner agent. requestAd checks the size and goes through initializeSdk, and its
     * onInitSuccess builds or reloads the KidozBannerView.
     */
    private inner class KidozBannerAgent : MediationBannerAgent(),
        KidozBannerListener,
        SDKEventListener {

        private var bannerView: KidozBannerView? = null
        /**
         * True from requestAd until the first error or no-fill callback, so at most one failure is
         * reported per request.
         */
        private var loadPending = false

        override fun disposeAd() {
            super.disposeAd()
            // The view is destroyed through destroyMainThread, which ends in onDestroyMainThread
            // below.
            destroyMainThread(getView())
            bannerView = null
        }

        override fun getVersionInfo(): String {
            return KidozSDK.getSDKVersion()
        }

        override fun hideAd() {
            super.hideAd()
            getView()?.hide()
        }

        override fun getView(): KidozBannerView? = bannerView

        override fun onBannerClose() {
            // A banner closed by the SDK is reported to the framework as a failed load.
            onAdFailedToLoad("Internal closed", 0f)
        }

        override fun onBannerError(error: String?) {
            if (loadPending) {
                loadPending = false
                onAdFailedToLoad(error)
            }
        }

        override fun onBannerNoOffers() {
            if (loadPending) {
                loadPending = false
                onAdFailedToLoad("No Fill")
            }
        }

        override fun onBannerReady() {
            onAdLoaded()
        }

        override fun onBannerViewAdded() {
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is KidozBannerView) target.destroy()
        }

        override fun onInitError(error: String?) {
            if (loadPending) {
                loadPending = false
                onAdFailedToLoad(error)
            }
        }

        override fun onInitSuccess() {
            // Runs when this agent is the SDK listener or the SDK was already initialised.
            loadBannerView()
        }

        override fun onRefreshed(): Float {
            // Dropping the view means the next loadBannerView builds a fresh one on the main
            // thread.
            disposeAd()
            return super.onRefreshed()
        }

        /**
         * Runs on the main thread after requestMainThread. It builds the banner for the current
         * activity, lays it out hidden, stores it and loads it. If any step throws, the field is
         * cleared so the next load builds again, and the error is rethrown.
         */
        override fun onRequestMainThread() {
            try {
                val view = KidozSDK.getKidozBanner(findActivity())
                view.setKidozBannerListener(this)
                view.setLayoutWithoutShowing()
                bannerView = view
                view.load()
            } catch (e: Throwable) {
                bannerView = null
                throw e
            }
        }

        override fun requestAd() {
            val reqSize = size
            // Kidoz banners need at least 320x50; a 300x250 request fails the width check and is
            // reported as a wrong size.
            if (reqSize.width < 320 || reqSize.height < 50) {
                onAdWrongSize()
                return
            }
            loadedSize = reqSize
            loadPending = true
            initializeSdk(this)
        }

        override fun showAd() {
            super.showAd()
            // getView() is only non-null after onRequestMainThread has stored a view.
            getView()!!.show()
        }

        /**
         * With no view, one is built on the main thread. An existing view is reloaded, and if
         * isAdReady() already holds, the ad is reported loaded and super.requestAd is skipped.
         */
        private fun loadBannerView() {
            val view = getView()
            if (view == null) requestMainThread()
            else {
                view.load()
                if (isAdReady()) {
                    onAdLoaded()
                    return
                }
            }
            super.requestAd()
        }
    }

    /**
     * Serves both interstitial and rewarded video, chosen by type. Only rewarded also gets the
     * reward listener.
     */
    private inner class KidozInterstitialAgent(
        private val type: KidozInterstitial.AD_TYPE
    ) : MediationAgent(),
        SDKEventListener,
        BaseInterstitial.IOnInterstitialEventListener,
        BaseInterstitial.IOnInterstitialRewardedEventListener {

        /**
         * Built with the context service's activity at construction; replaced in onInitSuccess.
         */
        private var interstitial: KidozInterstitial =
            KidozInterstitial(contextService.activity, type)
        /**
         * Same role as loadPending in the banner agent: only the first failure after requestAd is
         * reported.
         */
        private var loadRequested = false

        init {
            attachListeners()
        }

        private fun attachListeners() {
            interstitial.setOnInterstitialEventListener(this)
            if (type == KidozInterstitial.AD_TYPE.REWARDED_VIDEO) {
                interstitial.setOnInterstitialRewardedEventListener(this)
            }
        }

        override fun getVersionInfo(): String {
            return KidozSDK.getSDKVersion()
        }

        /**
         * Rewarded ads also need a network connection to count as ready; interstitials only need
         * to be loaded.
         */
        override fun isAdReady(): Boolean {
            return interstitial.isLoaded
                    && (type == KidozInterstitial.AD_TYPE.INTERSTITIAL || CASHandler.isNetworkConnected())
        }

        override fun onClosed() {
            onAdClosed()
        }

        override fun onInitError(error: String?) {
            // Init errors are reported whether or not loadRequested is set.
            onAdFailedToLoad(error)
        }

        override fun onInitSuccess() {
            // The interstitial is rebuilt with the current activity once init succeeds, replacing
            // the one made at construction, and gets the same listeners.
            interstitial = KidozInterstitial(findActivity(), type)
            attachListeners()
            interstitial.loadAd()
        }

        override fun onLoadFailed() {
            if (loadRequested) {
                loadRequested = false
                onAdFailedToLoad("Load Failed")
            }
        }

        override fun onNoOffers() {
            if (loadRequested) {
                loadRequested = false
                onAdFailedToLoad("No Fill")
            }
        }

        override fun onOpened() {
            onAdShown()
        }

        override fun onReady() {
            onAdLoaded()
        }

        override fun onRewardedStarted() {}

        override fun onRewardReceived() {
            // Receiving the reward is reported to the framework as the ad completing.
            onAdCompleted()
        }

        override fun requestAd() {
            // A ready ad is reported at once. Otherwise it loads directly when the SDK is up, or
            // starts init and loads in onInitSuccess.
            if (isAdReady()) {
                onAdLoaded()
            } else {
                loadRequested = true
                if (KidozSDK.isInitialised()) interstitial.loadAd()
                else initializeSdk(this)
            }
        }

        override fun showAd() {
            interstitial.show()
        }
    }
}
