/*
 * Bridges the Vungle SDK into the CAS mediation framework. The adapter reads an app ID and
 * manifest metadata, then initializes Vungle with itself as the init callback, and applies privacy
 * consent before it reports success. Interstitial and rewarded placements share one agent, which
 * loads and plays by placement ID and turns Vungle's callbacks into agent events. The banner agent
 * maps the requested size to a Vungle size and loads either a standard banner or an MREC native
 * ad. It builds a hidden view once loading finishes and attaches that view to its own container
 * only when shown. Vungle callbacks carry a placement string, so each agent ignores events for
 * other placements.
 */
package com.cleversolutions.adapters.vungle

import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException

class VungleAdapter : MediationAdapter("Vungle"), InitCallback {

    /**
     * Reads the SDK version by reflection, so this call throws if the Vungle SDK classes are not
     * on the classpath.
     */
    override fun getVersionAndVerify(): String =
        Class.forName("com.vungle.warren.BuildConfig")
            .getField("VERSION_NAME")
            .get(null) as String

    override fun getRequiredVersion(): String =
        "6.9.1"

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        // The ID is read only while appID is still empty, so a value that is already set survives
        // later calls.
        if (appID.isEmpty()) appID =
            info.getString("ApplicationID", "5d08f73dcf7fcd0018c2b1d2", "")
    }

    override fun initMain() {
        // Without an app ID, initialization fails at once and Vungle.init is never called.
        if (appID.isEmpty()) {
            onInitialized(false, "App ID Not Found")
            return
        }
        val optionsBuilder = VungleSettings.Builder()
        // Any value other than "0" turns on the Android ID opt-out.
        getMetaData("V_aIDOpt")?.let {
            optionsBuilder.setAndroidIdOptOut(it != "0")
        }
        // Values that do not parse as a Long are silently ignored, so the SDK default stays in
        // place.
        getMetaData("V_adSpace")?.toLongOrNull()?.let {
            optionsBuilder.setMinimumSpaceForAd(it)
        }
        getMetaData("V_initSpace")?.toLongOrNull()?.let {
            optionsBuilder.setMinimumSpaceForInit(it)
        }
        // Refresh is turned off in the SDK, which leaves the banner lifecycle to this agent.
        optionsBuilder.disableBannerRefresh()
        // Passing this as the InitCallback routes the outcome to onSuccess or onError below.
        Vungle.init(
            appID, contextService.application,
            this, optionsBuilder.build()
        )
    }

    override fun onSuccess() {
        // Manifest metadata takes precedence over CAS settings. Here "0" means opted in and any
        // other value means opted out. Without metadata, ccpaStatus 1 opts out, 2 opts in, and any
        // other value leaves the SDK untouched.
        getMetaData("V_ccpa")?.let { value ->
            Vungle.updateCCPAStatus(if (value == "0") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT)
        } ?: when (settings.ccpaStatus) {
            1 ->
                Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT)
            2 ->
                Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
            else -> Unit
        }
        // The metadata value uses the opposite polarity to V_ccpa: "1" means opted in. Each
        // consent update passes the fixed string "1.0" as its second argument.
        getMetaData("V_gdpr")?.let { value ->
            Vungle.updateConsentStatus(
                if (value == "1") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
                "1.0"
            )
        } ?: when (settings.userConsent) {
            1 ->
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0")
            2 ->
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0")
            else -> Unit
        }
        // Success is reported only after both consent values have been applied.
        onInitialized(true, "")
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {
    }

    override fun onError(exception: VungleException?) {
        try {
            // A null exception becomes code 0, which takes the generic failure path.
            val code = exception?.exceptionCode ?: 0
            // SDK reports it is not initialized: retry initialization later
            if (code == 9) {
                // The retry is scheduled 20000 ms later, but failure is still reported immediately
                // below, so a later onSuccess reports initialization a second time.
                CASHandler.post(20000L) {
                    initMain()
                }
            }
            onInitialized(false, exception?.localizedMessage ?: "Unknown error")
        } catch (ex: ClassCastException) {
            Log.e("CAS", "Catched Vungle onError callback", ex)
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) {
            // Demo mode ignores the stored settings and uses fixed placement IDs for both banner
            // and MREC.
            VungleBannerAgent("TESTBANNER-8813708", "FIRSTMREC-8912140")
        } else {
            val json = info.readSettings()
            val bannerID = json.optString("banner_PlacementID", "")
            val mrecID = json.optString("banner_MREC", "")
            // Only an empty pair of IDs is rejected here. If just one is empty, loading fails
            // later with "Undefined zone for size" for sizes that need it.
            if (bannerID.isEmpty() && mrecID.isEmpty()) throw Error("Empty ID")
            VungleBannerAgent(bannerID, mrecID)
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val interID = info.getString(
            "inter_PlacementID",
            "INTERSECOND-0096367",
            null
        )
        // The adapter is passed in so that a placement error with code 9 can trigger its
        // re-initialization path.
        return VungleFullscreenAgent(interID, this)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val rewardID = info.getString(
            "reward_PlacementID",
            "REWARDEDFIRST-0141133",
            null
        )
        return VungleFullscreenAgent(rewardID, this)
    }

    private class VungleFullscreenAgent(
        private val placementId: String,
        private val vungleAdapter: VungleAdapter
    ) : MediationAgent(), LoadAdCallback, PlayAdCallback {

        override fun getVersionInfo(): String = "6.9.1"

        /**
         * Both the base agent state and the SDK must agree before the ad counts as ready.
         */
        override fun isAdReady(): Boolean =
            super.isAdReady() && Vungle.canPlayAd(placementId)

        override fun requestAd() {
            // If the SDK already holds a playable ad, loaded is reported without a network
            // request.
            if (Vungle.canPlayAd(placementId)) {
                onAdLoaded()
            } else {
                Vungle.loadAd(placementId, this)
            }
        }

        override fun showAd() {
            // Each show builds a fresh config whose mute flag follows the current adSettings.
            Vungle.playAd(
                placementId,
                AdConfig().also { it.setMuted(adSettings.mutedAdSounds) },
                this
            )
        }

        override fun onError(placement: String?, exception: VungleException?) {
            // SDK not initialized: the adapter initializes again, and this load still fails below
            if (exception?.exceptionCode == 9) {
                vungleAdapter.onError(exception)
            }
            // Errors for other placements are dropped here, although a code 9 error has already
            // been forwarded above regardless of placement.
            if (placement != placementId) return
            if (exception?.exceptionCode == 1)
                onAdFailedToLoad("No Fill")
            else onAdFailedToLoad(exception?.localizedMessage ?: "Unknown error")
        }

        override fun onAdRewarded(placement: String?) {
            if (placement == placementId) {
                // A reward callback is reported as completion of the ad.
                onAdCompleted()
            }
        }

        override fun onAdLoad(placement: String?) {
            if (placement == placementId) {
                onAdLoaded()
            }
        }

        override fun onAdClick(placement: String?) {
            if (placement == placementId) {
                onAdClicked()
            }
        }

        override fun onAdStart(placement: String?) {
            if (placement == placementId) {
                onAdShown()
            }
        }

        override fun onAdEnd(placement: String?) {
            if (placement == placementId) {
                // Only the single-argument onAdEnd closes the ad; the three-argument overload
                // below does nothing.
                onAdClosed()
            }
        }

        override fun onAdEnd(placement: String?, completed: Boolean, isCTAClicked: Boolean) {}
        override fun onAdLeftApplication(placement: String?) {}
        override fun onAdViewed(placement: String?) {}
    }

    private class VungleBannerAgent(
        private val bannerPlacementId: String,
        private val mrecPlacementId: String
    ) : MediationBannerAgent(), LoadAdCallback, PlayAdCallback {

        /**
         * The container is created lazily on the first successful load and is what getView
         * returns.
         */
        private var container: RelativeLayout? = null
        private var vungleBanner: VungleBanner? = null
        private var nativeAd: VungleNativeAd? = null

        override fun getVersionInfo(): String = "6.9.1"

        /**
         * Index 3 is the 300x250 entry in the size table used by requestAd, so MREC ads take the
         * native-ad path everywhere else.
         */
        private val isMrec: Boolean
            get() = loadedSizeIndex == 3

        private fun buildCenteredLayoutParams(): RelativeLayout.LayoutParams {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            return params
        }

        /**
         * Indices follow the order of the Point array in requestAd. For example, a 728x90 request
         * resolves to index 2 and maps to BANNER_LEADERBOARD. Any unexpected index falls back to
         * BANNER_SHORT.
         */
        private fun getAdSize(): AdConfig.AdSize {
            return when (loadedSizeIndex) {
                0 -> AdConfig.AdSize.BANNER_SHORT
                1 -> AdConfig.AdSize.BANNER
                2 -> AdConfig.AdSize.BANNER_LEADERBOARD
                3 -> AdConfig.AdSize.VUNGLE_MREC
                else -> AdConfig.AdSize.BANNER_SHORT
            }
        }

        /**
         * The cached object checked depends on the current format, so switching between MREC and
         * banner sizes makes the old object irrelevant.
         */
        override fun isAdCached(): Boolean =
            if (isMrec)
                nativeAd != null && super.isAdCached()
            else
                vungleBanner != null && super.isAdCached()

        override fun getView(): RelativeLayout? =
            container

        fun setContainer(container: RelativeLayout?) {
            this.container = container
        }

        override fun requestAd() {
            // Loading goes ahead if the last loaded size still matches with a valid index, or if
            // findClosestSize returns a non-negative result for the table (300x50, 320x50, 728x90,
            // 300x250). Otherwise the method returns without any callback.
            if (loadedSize == size && loadedSizeIndex >= 0 ||
                findClosestSize(
                    arrayOf(
                        Point(300, 50), Point(320, 50),
                        Point(728, 90), Point(300, 250)
                    )
                ) >= 0
            ) {
                if (isAdReady()) {
                    onAdLoaded()
                } else {
                    // The SDK load starts before the base class request bookkeeping runs.
                    loadAd(this)
                    super.requestAd()
                }
            }
        }

        override fun showAd() {
            // Requires a prior successful onPlacementLoaded, because the ad object and the
            // container are dereferenced with !!.
            super.showAd()
            if (isMrec) {
                val mrec = nativeAd!!
                // The native view is rendered again here; onPlacementLoaded only checked that a
                // render succeeded.
                val nativeView = mrec.renderNativeView()
                getView()!!.addView(nativeView, buildCenteredLayoutParams())
                mrec.setAdVisibility(true)
            } else {
                val banner = vungleBanner!!
                getView()!!.addView(banner, buildCenteredLayoutParams())
                banner.setAdVisibility(true)
            }
        }

        override fun hideAd() {
            if (isMrec) {
                nativeAd?.setAdVisibility(false)
            } else {
                vungleBanner?.setAdVisibility(false)
            }
            // The SDK ad is hidden first and then detached from the container, so the next showAd
            // can add it again.
            getView()?.removeAllViews()
            super.hideAd()
        }

        override fun disposeAd() {
            super.disposeAd()
            // Both objects are handed to main-thread destruction before the references are
            // cleared, so later calls see no cached ad.
            destroyMainThread(vungleBanner)
            destroyMainThread(nativeAd)
            vungleBanner = null
            nativeAd = null
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            // Each SDK type needs its own teardown call: destroyAd for banners and
            // finishDisplayingAd for native MRECs. Visibility is switched off first in both cases.
            if (target is VungleBanner) {
                target.setAdVisibility(false)
                target.destroyAd()
            } else if (target is VungleNativeAd) {
                target.setAdVisibility(false)
                target.finishDisplayingAd()
            }
        }

        /***
         * Load Vungle banner or mrec zone. Depend on BannerSize.
         */
        private fun loadAd(callback: LoadAdCallback) {
            if (isMrec) {
                // An MREC size with no MREC placement configured fails immediately instead of
                // calling the SDK.
                if (mrecPlacementId.isEmpty()) {
                    onAdFailedToLoad("Undefined zone for size")
                    return
                }
                Vungle.loadAd(
                    mrecPlacementId,
                    AdConfig().also {
                        it.setAdSize(getAdSize())
                        // MREC loads are always muted, unlike fullscreen ads, which follow
                        // adSettings.
                        it.setMuted(true)
                    },
                    callback
                )
            } else {
                if (bannerPlacementId.isEmpty()) {
                    onAdFailedToLoad("Undefined zone for size")
                    return
                }
                Banners.loadBanner(bannerPlacementId, getAdSize(), callback)
            }
        }

        /***
         * Called when banner/mrec is loaded from server (Vungle callback).
         */
        private fun onPlacementLoaded(placement: String?) {
            // The container must exist before showAd and getView are used.
            if (getView() == null) setContainer(RelativeLayout(contextService.context))
            if (isMrec) {
                // The format is chosen from the current size, so a load event for the other
                // placement is reported as a failure.
                if (placement != mrecPlacementId) {
                    onAdFailedToLoad("Loaded wrong Ad format placement: $placement")
                    return
                }
                // Prepare rendered MREC view
                val vungleAd = Vungle.getNativeAd(
                    mrecPlacementId,
                    AdConfig().also {
                        it.setMuted(true)
                        it.setAdSize(AdConfig.AdSize.VUNGLE_MREC)
                    },
                    this
                )
                // A native ad that cannot render a view is treated as a failed load and is never
                // stored.
                if (vungleAd?.renderNativeView() == null) {
                    onAdFailedToLoad("Missing resources")
                    return
                }
                nativeAd = vungleAd
                vungleAd.setAdVisibility(false)
            } else {
                if (placement != bannerPlacementId) {
                    onAdFailedToLoad("Loaded wrong Ad format placement: $placement")
                    return
                }
                // Prepare banner view
                val vungleAd = Banners.getBanner(bannerPlacementId, getAdSize(), this)
                if (vungleAd == null) {
                    onAdFailedToLoad("Missing resources")
                    return
                }
                // The previous banner is torn down before being replaced, so at most one banner
                // object stays live.
                destroyMainThread(vungleBanner)
                vungleBanner = vungleAd
                // Lifecycle management is disabled and visibility is switched off, so the banner
                // stays hidden until showAd attaches it.
                vungleAd.disableLifeCycleManagement(true)
                vungleAd.renderAd()
                vungleAd.setAdVisibility(false)
                vungleAd.setGravity(Gravity.CENTER)
            }
            onAdLoaded()
        }

        override fun onError(placement: String?, exception: VungleException?) {
            // Load errors for either of this agent's placements count as failures, and code 1 is
            // reported as "No Fill".
            if (placement == bannerPlacementId || placement == mrecPlacementId) {
                if (exception?.exceptionCode == 1)
                    onAdFailedToLoad("No Fill")
                else onAdFailedToLoad(exception?.localizedMessage ?: "Unknown error")
            }
        }

        override fun onAdLoad(placement: String?) {
            // Any exception during view preparation is turned into a load failure instead of
            // escaping into the SDK callback.
            try {
                onPlacementLoaded(placement)
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString())
            }
        }

        override fun onAdClick(placement: String?) {
            if (placement == bannerPlacementId || placement == mrecPlacementId) {
                onAdClicked()
            }
        }

        /**
         * Banner show, end, view and reward events are not forwarded; only clicks are reported.
         */
        override fun onAdStart(placement: String?) {}
        override fun onAdEnd(placement: String?, completed: Boolean, isCTAClicked: Boolean) {}
        override fun onAdEnd(placement: String?) {}
        override fun onAdViewed(placement: String?) {}
        override fun onAdLeftApplication(placement: String?) {}
        override fun onAdRewarded(placement: String?) {}
    }
}
