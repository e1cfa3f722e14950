/*
 * Connects the Google Mobile Ads SDK to the CAS mediation framework. The adapter configures and
 * starts the SDK, then builds one agent per ad format that loads and shows AdMob ads and relays
 * their events. initMain checks memory on Android 8, applies audience tags, test devices and
 * privacy preferences, locks the IronSource network and calls MobileAds.initialize. The SDK's
 * completion is posted through CASHandler to finishInitialization, which unlocks IronSource and
 * reports success. The interstitial, rewarded and banner agents all build requests through one
 * shared AdMobRequestFactory, while the app open adapter builds its own request and reports
 * straight to the listeners it is given.
 */
package com.cleversolutions.adapters.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Implements () -> Unit so the adapter itself can be handed to CASHandler.post; its invoke is the
 * deferred end of initialization.
 */
class AdMobNetworkAdapter : MediationAdapter("AdMob"), OnInitializationCompleteListener, () -> Unit {

    companion object {
        /**
         * One factory instance serves every agent; it holds no fields, so sharing it keeps no
         * per-agent state.
         */
        val requestFactory = AdMobRequestFactory()
    }

    override fun getRequiredVersion(): String = ""

    override fun getVersionAndVerify(): String = "20.0.0"

    override val isEarlyInit: Boolean = true

    /**
     * Maps settings.taggedAudience onto both SDK tags together: 1 sets both to TRUE, 2 sets both
     * to FALSE, and any other value, including 0, sets both to UNSPECIFIED.
     */
    private fun applyAudienceTags(cfg: RequestConfiguration.Builder) {
        if (settings.taggedAudience == 2) {
            cfg.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            cfg.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
        } else if (settings.taggedAudience == 1) {
            cfg.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            cfg.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
        } else {
            cfg.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
            cfg.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
        }
    }

    override fun initMain() {
        val context = contextService.context
        // The memory check runs only on API 26 and 27; other versions skip straight to
        // configuration.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Android 8 devices with less than 1500 MB of memory are not supported
            val memoryInfo = ActivityManager.MemoryInfo().also {
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
            }
            // totalMem is in bytes, so dividing by 0x100000 gives whole megabytes; for example
            // 1073741824 bytes gives 1024, which is below 1500, so initialization fails and
            // returns before the IronSource lock is taken.
            if (memoryInfo.totalMem / 0x100000L < 1500) {
                onInitialized(false, "Not supported Android 8")
                return
            }
        }
        // Starts from the SDK's current configuration so fields not set here keep their values,
        // and the rebuilt configuration is installed before MobileAds.initialize runs.
        MobileAds.getRequestConfiguration().toBuilder().apply {
            applyAudienceTags(this)
            // Test device IDs are set only when some exist, so an empty list leaves any IDs
            // already in the configuration untouched.
            if (settings.testDeviceIDs.isNotEmpty()) {
                setTestDeviceIds(settings.testDeviceIDs.toList())
            }
            MobileAds.setRequestConfiguration(build())
        }
        // Tells the SDK not to start its own mediation adapters; the SDK requires this call before
        // initialize.
        MobileAds.disableMediationAdapterInitialization(context)
        // The AM_ccpa metadata value, when present, overrides settings.ccpaStatus. Nothing is
        // written when there is no current activity, because the preferences used are the
        // activity's own.
        getMetaData("AM_ccpa").let { ccpa ->
            contextService.activityOrNull?.apply {
                getPreferences(Context.MODE_PRIVATE)?.run {
                    edit()?.run {
                        if (ccpa == null) {
                            // Without metadata, ccpaStatus 1 writes gad_rdp and the "1NY-" string,
                            // 2 removes gad_rdp and writes "1NN-", and any other value removes
                            // both keys.
                            when (settings.ccpaStatus) {
                                1 -> {
                                    putInt("gad_rdp", 1)
                                    putString("IABUSPrivacy_String", "1NY-")
                                }
                                2 -> {
                                    remove("gad_rdp")
                                    putString("IABUSPrivacy_String", "1NN-")
                                }
                                else -> {
                                    remove("gad_rdp")
                                    remove("IABUSPrivacy_String")
                                }
                            }
                        } else if (ccpa == "1") {
                            putInt("gad_rdp", 1)
                        } else {
                            remove("gad_rdp")
                        }
                        apply()
                    }
                }
            }
        }
        // Held until finishInitialization unlocks it, so the IronSource network waits for this SDK
        // to finish starting.
        lockInitializeNetwork("IronSource")
        MobileAds.initialize(context, this)
        // Applied after initialize so the app-wide mute flag matches the current setting from the
        // start.
        onMuteAdSoundsChanged(settings.mutedAdSounds)
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(3)
    }

    override fun onInitializationComplete(status: InitializationStatus?) {
        // Does not finish inside the SDK callback; it hands this object to CASHandler.post with
        // zero delay, and invoke then calls finishInitialization.
        CASHandler.post(0L, this)
    }

    override fun invoke() {
        finishInitialization()
    }

    /**
     * Must follow a successful initMain: it releases the IronSource lock taken there and reports
     * success with an empty message.
     */
    fun finishInitialization() {
        unlockInitializeNetwork("IronSource")
        onInitialized(true, "")
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Each format reads its own ad unit key from the mediation info and falls back to the
        // given default ID when the key is missing.
        return AdMobInterstitialAgent(info.getString("inter_AdUnit", "ca-app-pub-3940256099942544/8691691433", null))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return AdMobRewardedAgent(info.getString("reward_AdUnit", "ca-app-pub-3940256099942544/5224354917", null))
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return AdMobBannerAgent(info.getString("banner_AdUnit", "ca-app-pub-3940256099942544/6300978111", null))
    }

    override fun initAppOpenAd(settings: String, manager: CASAppOpen): AppOpenAdAdapter {
        // The settings string is passed on as the app open ad unit ID.
        return AdMobAppOpenAdapter(settings, manager)
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        MobileAds.setAppMuted(mute)
    }

    /**
     * Loads and shows a single app open ad; appOpenAd holds at most one loaded ad and is cleared
     * once that ad is shown.
     */
    private class AdMobAppOpenAdapter(adUnitId: String, manager: CASAppOpen) : AppOpenAd.AppOpenAdLoadCallback(),
        AppOpenAdAdapter, AdStatusHandler {

        private var appOpenAd: AppOpenAd? = null
        /**
         * Only the listener from the latest loadAd is kept; a second load before the first
         * finishes replaces it, and each load result clears it after one call.
         */
        private var lastListener: LoadAdCallback? = null
        private val adUnitId = adUnitId

        override fun getAdType(): AdType = AdType.None

        override fun isAdAvailable(): Boolean = appOpenAd != null

        override fun isAdCached(): Boolean = appOpenAd != null

        override fun loadAd(context: Context, landscape: Boolean, listener: LoadAdCallback?) {
            lastListener = listener
            val request = AdRequest.Builder()
            val extra = Bundle()
            // Reads the global CAS settings directly rather than an agent's adSettings:
            // userConsent 2 adds the npa extra and ccpaStatus 1 adds rdp.
            if (CAS.getSettings().userConsent == 2) {
                extra.putString("npa", "1")
            }
            if (CAS.getSettings().ccpaStatus == 1) {
                extra.putInt("rdp", 1)
            }
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, extra)
            // Location is attached only when the targeting options have one.
            CAS.getTargetingOptions().location?.run {
                request.setLocation(this)
            }
            AppOpenAd.load(context, adUnitId, request.build(), if (landscape) {
                AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
            } else {
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
            }, this)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            appOpenAd = null
            // A throwing listener is logged and swallowed so lastListener is still cleared
            // afterwards.
            try {
                lastListener?.onAdFailedToLoad(com.cleversolutions.ads.AdError(adError.code, adError.message))
            } catch (t: Throwable) {
                Log.e("CAS", "Catched App Open Ad exception on loaded", t)
            }
            lastListener = null
        }

        override fun onAdLoaded(ad: AppOpenAd) {
            // Stores the ad before notifying, so isAdAvailable is already true when the listener
            // runs.
            appOpenAd = ad
            try {
                lastListener?.onAdLoaded()
            } catch (t: Throwable) {
                Log.e("CAS", "Catched App Open Ad exception on loaded", t)
            }
            lastListener = null
        }

        override fun show(activity: Activity, listener: AdCallback?, fullScreen: Boolean) {
            val ad = appOpenAd
            if (ad == null) {
                listener?.onShowFailed("Not ready")
                return
            }
            // Cleared before showing so the same ad can never be shown twice; after this
            // isAdAvailable returns false until the next load.
            appOpenAd = null
            // The content callback is attached only when a listener is given, so with a null
            // listener show events go unreported.
            listener?.let {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        listener.onClosed()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                        listener.onShowFailed(adError?.message ?: "Unknown")
                    }

                    override fun onAdShowedFullScreenContent() {
                        listener.onShown(this@AdMobAppOpenAdapter)
                    }
                }
            }
            // Immersive mode is set only when fullScreen is true; otherwise the ad's default is
            // left alone.
            if (fullScreen) {
                ad.setImmersiveMode(fullScreen)
            }
            ad.show(activity)
        }

        override fun getStatus(): String = ""

        override fun getError(): String = ""

        override fun getIdentifier(): String = ""

        override fun getVersionInfo(): String = ""

        override fun toggleIgnoreMode() {}

    }

    /**
     * Keeps one AdView and reloads into it while the requested size stays the same; a size change
     * destroys the view and builds a new one.
     */
    private class AdMobBannerAgent(adUnitId: String) : MediationBannerAgent(false, 3) {

        private var adView: AdView? = null
        /**
         * Created once per agent and reattached to each new AdView in onRequestMainThread.
         */
        private val adListener = AdMobAdListener(this)
        private val adUnitId = adUnitId

        override fun getView(): AdView? = adView

        fun setAdView(view: AdView?) {
            adView = view
        }

        override fun requestAd() {
            val view = adView
            // A new view is needed when none exists or the size changed since the last load; an
            // unchanged, ready view instead reports loaded at once and makes no new request.
            if (view == null || loadedSize != size) {
                disposeAd()
                loadedSize = size
                AdView(contextService.context).let {
                    setAdView(it)
                    it.setBackgroundColor(Color.TRANSPARENT)
                    // The SDK size is derived from the CAS size through the shared factory, and
                    // loadedSize records which size this view was built for.
                    it.adSize = requestFactory.toAdSize(size, contextService)
                    it.adUnitId = adUnitId
                }
            } else if (isAdReady()) {
                onAdLoaded()
                return
            }
            // Refresh stays on when the agent is overpriced or the refresh interval is anything
            // but 30; for example, an interval of 30 without overpricing turns it off.
            refreshable = isOverpriced || adSettings.getBannerRefreshInterval() != 30
            super.requestAd()
            // The SDK load itself happens later in onRequestMainThread.
            requestMainThread()
        }

        @SuppressLint("MissingPermission")
        @MainThread
        override fun onRequestMainThread() {
            // Relies on requestAd having created the view first. The view is paused before
            // loading, and showAd resumes it.
            val ad = getView()!!
            ad.pause()
            ad.adListener = adListener
            ad.loadAd(requestFactory.createRequest(this))
        }

        /**
         * The base handling runs first, and only AdView targets are destroyed, since
         * destroyMainThread may receive null from disposeAd.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is AdView) {
                target.destroy()
            }
        }

        override fun showAd() {
            refreshable = isOverpriced || adSettings.getBannerRefreshInterval() != 30
            super.showAd()
            // Resumes the view paused at load time or by hideAd.
            getView()!!.resume()
        }

        override fun hideAd() {
            getView()?.pause()
            super.hideAd()
        }

        override fun disposeAd() {
            super.disposeAd()
            // The view is handed off for destruction on the main thread before the reference is
            // dropped, so the next requestAd builds a fresh view.
            destroyMainThread(getView())
            setAdView(null)
        }

        override fun getVersionInfo(): String = "20.0.0"

    }

    private class AdMobInterstitialAgent(adUnitId: String) : MediationAgent() {

        private val adUnitId = adUnitId
        private var interstitialAd: InterstitialAd? = null
        private val callback = AdMobFullScreenCallback(this)

        /**
         * Reports cached only when the base agent agrees and a loaded ad is held; dispose or a
         * failed load makes this false.
         */
        override fun isAdCached(): Boolean {
            return super.isAdCached() && interstitialAd != null
        }

        override fun getVersionInfo(): String = "20.0.0"

        override fun requestAd() {
            requestMainThread()
        }

        @MainThread
        override fun onRequestMainThread() {
            InterstitialAd.load(contextService.context, adUnitId, requestFactory.createRequest(this),
                object : InterstitialAdLoadCallback() {
                    // The shared full-screen callback is attached before onAdLoaded so show events
                    // are routed from the first show.
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad.also {
                            it.fullScreenContentCallback = callback
                        }
                        onAdLoaded()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                        // NO_FILL is reported with the fixed text "No Fill"; any other error
                        // passes on the SDK's message.
                        if (adError.code == AdRequest.ERROR_CODE_NO_FILL) onAdFailedToLoad("No Fill")
                        else onAdFailedToLoad(adError.message)
                    }
                })
        }

        override fun showAd() {
            // Assumes a loaded ad is held; it shows in the activity that findActivity returns.
            interstitialAd!!.show(findActivity())
        }

        override fun disposeAd() {
            // The callback is detached before the reference is dropped so a disposed ad no longer
            // reports into this agent.
            interstitialAd?.fullScreenContentCallback = null
            interstitialAd = null
            super.disposeAd()
        }

    }

    class AdMobRewardedAgent(adUnitId: String) : MediationAgent(), OnUserEarnedRewardListener {
        private val adUnitId = adUnitId
        private var rewardedAd: RewardedAd? = null
        private val callback = AdMobFullScreenCallback(this)

        override fun isAdCached(): Boolean {
            return super.isAdCached() && rewardedAd != null
        }

        override fun getVersionInfo(): String = "20.0.0"

        override fun requestAd() {
            requestMainThread()
        }

        @MainThread
        override fun onRequestMainThread() {
            RewardedAd.load(contextService.context, adUnitId, requestFactory.createRequest(this),
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedAd = null
                        if (adError.code == AdRequest.ERROR_CODE_NO_FILL) onAdFailedToLoad("No Fill")
                        else onAdFailedToLoad(adError.message)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        this@AdMobRewardedAgent.rewardedAd = rewardedAd.also {
                            it.fullScreenContentCallback = callback
                        }
                        onAdLoaded()
                    }
                })
        }

        override fun showAd() {
            // Passes this agent as the reward listener, so a granted reward reaches
            // onUserEarnedReward.
            rewardedAd!!.show(findActivity(), this)
        }

        override fun disposeAd() {
            rewardedAd?.fullScreenContentCallback = null
            rewardedAd = null
            super.disposeAd()
        }

        override fun onUserEarnedReward(rewardItem: RewardItem) {
            // Earning the reward is what marks the rewarded ad as completed for the agent.
            onAdCompleted()
        }
    }

    /**
     * Maps the SDK's full-screen events onto one agent; each interstitial and rewarded agent owns
     * one instance.
     */
    private class AdMobFullScreenCallback(private val agent: MediationAgent) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            agent.onAdClosed()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError?) {
            // A show failure without an SDK error is reported as "Unknown", always with code 0.
            agent.showFailed(error?.message ?: "Unknown", 0)
        }

        override fun onAdImpression() {
            // An impression is no click; the shown event comes from onAdShowedFullScreenContent.
        }

        override fun onAdShowedFullScreenContent() {
            agent.onAdShown()
        }

    }

    /**
     * Relays banner AdView events to the owning agent; an opened banner counts as shown.
     */
    private class AdMobAdListener(private val agent: MediationAgent) : AdListener() {

        override fun onAdClicked() {
            agent.onAdClicked()
        }

        override fun onAdClosed() {
            agent.onAdClosed()
        }

        override fun onAdFailedToLoad(adError: LoadAdError?) {
            when {
                // A null error becomes "Unknown error", NO_FILL becomes "No Fill", and any other
                // code passes on the SDK message.
                adError == null -> agent.onAdFailedToLoad("Unknown error")
                adError.code == AdRequest.ERROR_CODE_NO_FILL -> agent.onAdFailedToLoad("No Fill")
                else -> agent.onAdFailedToLoad(adError.message)
            }
        }

        override fun onAdLoaded() {
            agent.onAdLoaded()
        }

        override fun onAdOpened() {
            agent.onAdShown()
        }

    }

    class AdMobRequestFactory {

        @MainThread
        fun createRequest(agent: MediationAgent): AdRequest {
            val request = AdRequest.Builder()
            val extra = Bundle()
            val gdpr = agent.getMetaData("AM_gdpr")
            // With AM_gdpr present, only "0" adds npa, and any other value adds nothing; without
            // it, userConsent 2 adds npa.
            if (gdpr != null) {
                if (gdpr == "0") {
                    extra.putString("npa", "1")
                }
            } else if (agent.adSettings.userConsent == 2) {
                extra.putString("npa", "1")
            }
            val ccpa = agent.getMetaData("AM_ccpa")
            // With AM_ccpa present, any value other than "0" adds rdp, so "1" and "2" both add it;
            // without it, ccpaStatus 1 adds rdp.
            if (ccpa != null) {
                if (ccpa != "0") {
                    extra.putInt("rdp", 1)
                }
            } else if (agent.adSettings.ccpaStatus == 1) {
                extra.putInt("rdp", 1)
            }
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, extra)
            CAS.getTargetingOptions().location?.run {
                request.setLocation(this)
            }
            return request.build()
        }

        /**
         * Checks run in order: exact BANNER first, then any adaptive size, which gets an anchored
         * adaptive size for the current orientation at size.width, then LEADERBOARD and
         * MEDIUM_RECTANGLE. Any other size falls back to BANNER.
         */
        fun toAdSize(size: com.cleversolutions.ads.AdSize, contextService: ContextService): AdSize {
            return when {
                size == com.cleversolutions.ads.AdSize.BANNER -> AdSize.BANNER
                size.isAdaptive -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    contextService.context, size.width
                )
                size == com.cleversolutions.ads.AdSize.LEADERBOARD -> AdSize.LEADERBOARD
                size == com.cleversolutions.ads.AdSize.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
        }
    }
}
