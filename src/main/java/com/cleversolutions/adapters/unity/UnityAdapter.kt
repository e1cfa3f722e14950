/*
 * Connects Unity Ads to the mediation layer and creates agents for banner, interstitial and
 * rewarded placements. The game ID comes from settings when none is set, and initMain either
 * reports a result at once or schedules the adapter itself, as a () -> Unit, through CASHandler.
 * On the main thread, initializeUnityAds sends mediation metadata, starts the SDK and commits
 * privacy metadata. The initialization listener callbacks report the final result. The banner
 * agent keeps one lazily built BannerView, while interstitial and rewarded share one fullscreen
 * agent class that differs only in its default placement.
 */
package com.cleversolutions.adapters.unity

import android.graphics.Point
import androidx.annotation.MainThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.SdkProperties

/**
 * Mediation adapter for the Unity Ads SDK.
 */

@Suppress("SpellCheckingInspection")
class UnityAdapter : MediationAdapter("Unity"),
    IUnityAdsInitializationListener, () -> Unit {

    override fun getVersionAndVerify(): String =
        SdkProperties.getVersionName()

    override fun getRequiredVersion(): String =
        "3.7.1"

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        // A game ID that is already set is kept, so the setting is only a fallback.
        if (appID.isEmpty()) {
            appID = info.getString("GameID", "UNITY_GAME_ID", "")
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        UnityAds.setDebugMode(enabled)
    }

    override fun initMain() {
        // Checks run in order: a missing ID fails, unsupported devices fail, and an SDK that is
        // already initialized succeeds without initializing again.
        if (appID.isEmpty()) {
            onInitialized(false, "Game ID Not Found")
        } else if (!UnityAds.isSupported()) {
            onInitialized(false, "Not supported for API")
        } else if (UnityAds.isInitialized()) {
            onInitialized(true, "")
        } else {
            // CASHandler.main receives this adapter as the function to run, and its invoke leads
            // into initializeUnityAds.
            CASHandler.main(0, this)
        }
    }

    // Posted to the main thread by initMain
    override fun invoke() {
        initializeUnityAds()
    }

    @MainThread
    fun initializeUnityAds() {
        val context = contextService.application
        log("Initialize Unity Ads")
        onDebugModeChanged(settings.debugMode)

        val mediationMetaData = MediationMetaData(context)
        mediationMetaData.setName("CAS")
        mediationMetaData.setVersion(CAS.getSDKVersion())
        mediationMetaData.commit()

        // Test mode follows isDemoAdMode(), and the adapter itself gets the completion or failure
        // callback.
        UnityAds.initialize(context, appID, isDemoAdMode(), true, this)

        val privacy = MetaData(context)
        var value = getMetaData("U_gdpr")
        // Metadata wins over settings: "1" or a userConsent of 1 grants GDPR consent, other values
        // withhold it, and a status of 0 writes nothing.
        if (value != null) {
            privacy["gdpr.consent"] = value == "1"
        } else {
            val status = settings.userConsent
            if (status != 0) {
                privacy["gdpr.consent"] = status == 1
            }
        }
        value = getMetaData("U_ccpa")
        if (value != null) {
            // "0" (not opted out of sale) counts as consent; any other value withholds it.
            privacy["privacy.consent"] = (value == "0")
        } else {
            val status = settings.ccpaStatus
            if (status != 0) {
                // A CCPA status of 2 (opt in to sale) grants consent, 1 withdraws it, and 0 sends nothing.
                privacy["privacy.consent"] = status == 2
            }
        }
        // Both privacy keys are written in one commit, and a key is absent when neither metadata
        // nor settings supplied it.
        privacy.commit()
    }

    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onInitializationFailed(
        error: UnityAds.UnityAdsInitializationError?,
        message: String?
    ) {
        // A null SDK message is reported as "Unknown".
        onInitialized(false, message ?: "Unknown")
    }


    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return UnityBannerAgent(info.getString("banner_PlacementID", "banner", null))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return UnityFullscreenAgent(info.getString("inter_PlacementID", "video", null))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return UnityFullscreenAgent(info.getString("reward_PlacementID", "rewardedVideo", null))
    }

    private class UnityBannerAgent(
        private val placementId: String
    ) : MediationBannerAgent(), BannerView.IListener {

        /**
         * Built on the first main-thread request and reused until disposeAd clears it.
         */
        private var view: BannerView? = null

        override fun disposeAd() {
            super.disposeAd()
            // The old view is destroyed on the main thread and the field is cleared, so the next
            // request builds a new view.
            destroyMainThread(getView())
            setView(null)
        }

        override fun getVersionInfo(): String =
            SdkProperties.getVersionName()

        override fun getView(): BannerView? {
            return view
        }

        fun setView(value: BannerView?) {
            view = value
        }

        override fun onRequestMainThread() {
            if (view == null) {
                // The size is fixed from loadedSize when the view is created and does not follow
                // later size changes while this view exists.
                view = BannerView(
                    findActivity(), placementId,
                    UnityBannerSize(loadedSize.width, loadedSize.height)
                )
            }
            view?.let {
                it.setListener(this)
                it.load()
            }
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            // Only BannerView targets are destroyed here, and other target types get only the base
            // handling.
            if (target is BannerView) {
                target.destroy()
            }
        }

        override fun requestAd() {
            // The request goes ahead if loadedSize already matches size with a valid index, or if
            // findClosestSize finds a match between 320x50 and 728x90. Otherwise the method
            // returns without loading or reporting.
            if (loadedSize == size && loadedSizeIndex >= 0
                || findClosestSize(arrayOf(Point(320, 50), Point(728, 90))) >= 0
            ) {
                // An ad that is already ready is reported as loaded at once instead of requesting
                // again.
                if (isAdReady()) {
                    onAdLoaded()
                } else {
                    // The load is posted to the main thread before the base requestAd runs.
                    requestMainThread()
                    super.requestAd()
                }
            }
        }

        override fun onBannerLoaded(bannerView: BannerView?) {
            onAdLoaded()
        }

        override fun onBannerFailedToLoad(
            bannerView: BannerView?, errorInfo: BannerErrorInfo?
        ) {
            // A null error gives "Unknown error" and NO_FILL gives "No Fill". Other errors combine
            // the code name with the message and pass 120f as well.
            if (errorInfo == null) onAdFailedToLoad("Unknown error")
            else if (errorInfo.errorCode == BannerErrorCode.NO_FILL) {
                onAdFailedToLoad("No Fill")
            } else {
                onAdFailedToLoad("${errorInfo.errorCode.name}: ${errorInfo.errorMessage}", 120f)
            }
        }

        override fun onBannerClick(bannerView: BannerView?) {
            onAdClicked()
        }

        /**
         * Leaving the application reports no event.
         */
        override fun onBannerLeftApplication(bannerView: BannerView?) {
        }
    }

    private class UnityFullscreenAgent(
        private val placementId: String
    ) : MediationAgent(), IUnityAdsLoadListener, IUnityAdsShowListener {

        override fun getVersionInfo(): String =
            SdkProperties.getVersionName()

        override fun onRequestMainThread() {
            // The load runs on the main thread, and this agent receives its result callbacks.
            UnityAds.load(placementId, this)
        }

        override fun onUnityAdsAdLoaded(placementId: String?) {
            onAdLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?
        ) {
            // Only NO_FILL gets a fixed message, and other errors pass the SDK message unchanged,
            // which may be null.
            if (error == UnityAds.UnityAdsLoadError.NO_FILL) {
                onAdFailedToLoad("No Fill")
            } else {
                onAdFailedToLoad(message)
            }
        }

        override fun requestAd() {
            requestMainThread()
        }

        override fun showAd() {
            val activity = findActivity()
            // A finishing activity fails the show with an exception before Unity Ads is called.
            if (activity.isFinishing) {
                throw Exception("Target activity is finishing")
            }
            UnityAds.show(activity, placementId, this)
        }

        override fun onUnityAdsShowComplete(
            placementId: String?, state: UnityAds.UnityAdsShowCompletionState?
        ) {
            // Only a COMPLETED state reports completion, and a skipped or other state goes
            // straight to close. onAdClosed runs in every case.
            if (state === UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                onAdCompleted()
            }
            onAdClosed()
        }

        override fun onUnityAdsShowFailure(
            placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?
        ) {
            // A null message becomes "Unknown" and is reported with code 0.
            showFailed(message ?: "Unknown", 0)
        }

        override fun onUnityAdsShowStart(placementId: String?) {
            onAdShown()
        }

        override fun onUnityAdsShowClick(placementId: String?) {
            onAdClicked()
        }
    }
}
