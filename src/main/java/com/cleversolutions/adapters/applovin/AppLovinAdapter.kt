/*
 * Connects the AppLovin SDK to a mediation framework, which calls prepareSettings, then initMain,
 * then builds banner, interstitial and rewarded agents. prepareSettings fills the SDK key.
 * initMain applies privacy flags and SDK settings, stores the SDK instance and starts it, and
 * onSdkInitialized reports success. Every agent loads through that shared sdk field and
 * dereferences it with !!, so ads must not be requested before initMain has set it. Load failures
 * from all three agents go through reportFailure, which turns AppLovin error codes into messages
 * and, for some codes, a second number.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Point
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class AppLovinAdapter : MediationAdapter("AppLovin"), AppLovinSdk.SdkInitializationListener,
    AppLovinCommunicatorSubscriber {

    /**
     * Stays null until initMain reaches getInstance, including when the key is empty. The mute and
     * debug handlers use safe calls, so they do nothing before that point.
     */
    private var sdk: AppLovinSdk? = null

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)

        // A key that is already set wins over the settings value. A lookup that yields an empty
        // string makes initMain report failure.
        if (appID.isEmpty()) {
            appID = info.getString(
                "SDK_KEY", "YOUR_APPLOVIN_SDK_KEY", ""
            )
        }
    }

    override fun initMain() {
        // Returns before any SDK object is created, so sdk stays null.
        if (appID.isEmpty()) {
            return onInitialized(false, "SDK Key Not found")
        }

        val context = contextService.context

        // Privacy flags: manifest meta-data takes precedence over the mediation settings (0 = not set)
        val gdpr = getMetaData("AL_gdpr")
        // A meta-data value of "1" grants consent, and any other present value, such as "0" or
        // "yes", denies it. The settings value is used only when the meta-data is absent and
        // nonzero: 1 grants consent and any other nonzero value denies it.
        if (gdpr != null) {
            AppLovinPrivacySettings.setHasUserConsent(gdpr == "1", context)
        } else if (settings.userConsent != 0) {
            AppLovinPrivacySettings.setHasUserConsent(settings.userConsent == 1, context)
        }
        val ccpa = getMetaData("AL_ccpa")
        if (ccpa != null) {
            // Any present value other than "0" turns do-not-sell on. From the settings, 2 turns it
            // off and any other nonzero value turns it on.
            AppLovinPrivacySettings.setDoNotSell(ccpa != "0", context)
        } else if (settings.ccpaStatus != 0) {
            AppLovinPrivacySettings.setDoNotSell(settings.ccpaStatus != 2, context)
        }
        // 1 marks the user as age restricted, other nonzero values clear the flag, and 0 leaves
        // the SDK default.
        if (settings.taggedAudience != 0) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(settings.taggedAudience == 1, context)
        }

        val sdkSettings = AppLovinSdkSettings(context)
        sdkSettings.isMuted = settings.mutedAdSounds
        sdkSettings.setVerboseLogging(settings.debugMode)
        if (settings.testDeviceIDs.isNotEmpty()) {
            sdkSettings.setTestDeviceAdvertisingIds(settings.testDeviceIDs.toList())
        }

        val sdk = AppLovinSdk.getInstance(appID, sdkSettings, context)
        this.sdk = sdk

        // Only the exact string "1" switches the mediation provider, and this happens before
        // initializeSdk.
        if (getMetaData("AL_max") == "1") {
            sdk.mediationProvider = "max"
        }

        // Initializing AppLovin SDK
        sdk.initializeSdk(this)
    }

    /**
     * Reports success whatever the configuration holds, even null.
     */
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        onInitialized(true, "")
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        sdk?.settings?.setMuted(mute)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        sdk?.settings?.setVerboseLogging(enabled)
    }

    private inner class AppLovinBannerAgent(private val zone: String)
        : MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {
        private var adView: AppLovinAdView? = null
        override fun getView(): AppLovinAdView? = adView
        /**
         * Index 0 and index 1 match the positions of 320x50 and 728x90 in the array that requestAd
         * passes to findClosestSize, so both lists must keep the same order. Any other index
         * throws, and adReceived turns that into a load failure.
         */
        private fun resolveAdSize(): AppLovinAdSize {
            return when (loadedSizeIndex) {
                0 -> AppLovinAdSize.BANNER
                1 -> AppLovinAdSize.LEADER
                else -> throw Exception("Wrong size")
            }
        }

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        /**
         * Only an AppLovinAdView target is destroyed here. disposeAd reaches this through
         * destroyMainThread.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is AppLovinAdView) target.destroy()
        }

        override fun requestAd() {
            // Loads only when the last resolved size still matches the requested size, or when
            // 320x50 or 728x90 fits; otherwise findClosestSize reports the size as not supported.
            if (loadedSize == size && loadedSizeIndex >= 0 ||
                    findClosestSize(arrayOf(Point(320, 50), Point(728, 90))) >= 0) {
                // A view that is already ready reports loaded again without a new network request
                // and skips super.requestAd.
                if (isAdReady()) {
                    onAdLoaded()
                    return
                }
                if (zone.isEmpty()) {
                    // No zone configured: load by ad size
                    sdk!!.adService.loadNextAd(resolveAdSize(), this)
                } else {
                    sdk!!.adService.loadNextAdForZoneId(zone, this)
                }
                // The base request is called only after the SDK load has started. It is not
                // reached when no supported size fits.
                super.requestAd()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            // Clearing the field makes the next adReceived build a fresh view.
            destroyMainThread(adView)
            adView = null
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        /**
         * The view is created once, sized at creation, and reused for later ads through renderAd.
         * Any exception while building or rendering becomes a load failure instead of escaping the
         * SDK callback.
         */
        override fun adReceived(ad: AppLovinAd?) {
            if (ad == null) {
                onAdFailedToLoad("Ad lost view")
            } else try {
                var view = adView
                if (view == null) {
                    view = AppLovinAdView(sdk, resolveAdSize(), contextService.context)
                    view.setAdClickListener(this)
                    adView = view
                }
                view.renderAd(ad)
                onAdLoaded()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString())
            }
        }

        override fun failedToReceiveAd(code: Int) {
            reportFailure(this, code)
        }

        /**
         * Resume happens after the base show, and pause happens before the base hide, so the two
         * calls mirror each other.
         */
        override fun showAd() {
            super.showAd()
            getView()!!.resume()
        }

        override fun hideAd() {
            getView()?.pause()
            super.hideAd()
        }
    }

    private inner class AppLovinInterstitialAgent(private val zone: String)
        : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

        /**
         * Holds the last loaded ad for showAd. A failed load clears it, which also makes
         * isAdCached false.
         */
        private var ad: AppLovinAd? = null

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        override fun requestAd() {
            if (zone.isEmpty()) {
                // No zone configured: load by ad size
                sdk!!.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
            } else {
                sdk!!.adService.loadNextAdForZoneId(zone, this)
            }
        }

        /**
         * A new display object is built on every show and renders the last received ad. It uses
         * the agent's own context when one is set, otherwise the service context.
         */
        override fun showAd() {
            val inter = AppLovinInterstitialAd.create(
                sdk,
                context ?: contextService.context)
            inter.setAdClickListener(this)
            inter.setAdDisplayListener(this)
            inter.showAndRender(ad)
        }

        override fun isAdCached(): Boolean {
            return super.isAdCached() && ad != null
        }

        override fun adReceived(ad: AppLovinAd?) {
            this.ad = ad
            onAdLoaded()
        }

        override fun failedToReceiveAd(code: Int) {
            this.ad = null
            reportFailure(this, code)
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }
    }

    private inner class AppLovinRewardedAgent(private val zone: String)
        : MediationAgent(), AppLovinAdVideoPlaybackListener, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

        /**
         * Created lazily on the first request and reused afterwards. Each later request preloads
         * again on the same object.
         */
        private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        override fun requestAd() {
            if (incentivizedAd == null) {
                incentivizedAd = if (zone.isEmpty()) {
                    AppLovinIncentivizedInterstitial.create(sdk)
                } else {
                    AppLovinIncentivizedInterstitial.create(zone, sdk)
                }
            }
            incentivizedAd!!.preload(this)
        }

        override fun showAd() {
            // The reward listener argument is null, so completion is reported only through
            // videoPlaybackEnded.
            incentivizedAd!!.show(context ?: contextService.context,
                    null, this, this, this)
        }

        override fun isAdCached(): Boolean {
            // Both the base cache state and the SDK's readiness must hold. Before the first
            // request the object is null, so this returns false.
            return super.isAdCached() && incentivizedAd?.isAdReadyToDisplay == true
        }

        override fun adReceived(ad: AppLovinAd?) {
            onAdLoaded()
        }

        override fun failedToReceiveAd(code: Int) {
            reportFailure(this, code)
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {}
        /**
         * The watched fraction is ignored. Only full completion reports onAdCompleted.
         */
        override fun videoPlaybackEnded(ad: AppLovinAd?, fraction: Double, completed: Boolean) {
            if (completed) onAdCompleted()
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }
    }

    override fun getCommunicatorId(): String {
        return "cleveradssolutions"
    }

    override fun getRequiredVersion(): String =
        "10.1.2"

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // An empty zone makes the banner load by size instead of by zone.
        return AppLovinBannerAgent(info.getString("banner_zoneID", "", ""))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // An empty zone makes the interstitial load with AppLovinAdSize.INTERSTITIAL.
        return AppLovinInterstitialAgent(info.getString("inter_zoneID", "YOUR_INTER_ZONE_ID", ""))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        // An empty zone makes the rewarded agent create its object without a zone.
        return AppLovinRewardedAgent(info.getString("reward_zoneID", "YOUR_REWARD_ZONE_ID", ""))
    }

    /**
     * Incoming messages are only logged as warnings, using toString, which also handles a null
     * message.
     */
    override fun onMessageReceived(message: AppLovinCommunicatorMessage?) {
        warning(message.toString())
    }

    /**
     * NO_FILL passes 60. INVALID_ZONE, SDK_DISABLED, INVALID_URL and INVALID_RESPONSE pass 120.
     * Timeout and no-network pass no second number.
     */
    fun reportFailure(agent: MediationAgent, code: Int) {
        when (code) {
            AppLovinErrorCodes.NO_FILL -> agent.onAdFailedToLoad("No Fill", 60f)
            AppLovinErrorCodes.FETCH_AD_TIMEOUT -> agent.onAdFailedToLoad("Fetch ad timeout")
            AppLovinErrorCodes.INVALID_ZONE -> agent.onAdFailedToLoad("Invalid Zone", 2f * 60f)
            AppLovinErrorCodes.SDK_DISABLED -> {
                agent.onAdFailedToLoad("SDK Disabled", 2f * 60f)
            }
            AppLovinErrorCodes.NO_NETWORK -> {
                agent.onAdFailedToLoad("No net")
            }
            // 2f * 60 multiplies a Float by an Int, which gives 120f, the same as the neighbouring
            // branches.
            AppLovinErrorCodes.INVALID_URL ->
                agent.onAdFailedToLoad("Invalid URL", 2f * 60)
            AppLovinErrorCodes.INVALID_RESPONSE ->
                agent.onAdFailedToLoad("Invalid response or wrong OS", 2f * 60f)
            else -> agent.onAdFailedToLoad("UNSPECIFIED_ERROR $code")
        }
    }
}
