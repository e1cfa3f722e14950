/*
 * Connects the AdColony SDK to a mediation framework as an adapter that hands out interstitial,
 * rewarded and banner agents. prepareSettings gathers the app ID and zone IDs, and initMain passes
 * them with privacy options to one AdColony.configure call, then empties the zone sets. Each
 * interstitial or rewarded agent owns a bridge that is also the SDK listener; the bridge keeps
 * callbacks whose zone matches its own and forwards them to the agent. Rewarded bridges are also
 * kept by zone so the single adapter-wide reward callback can reach the right agent. Banner agents
 * get their view through a separate listener that stores it on the agent.
 */
package com.cleversolutions.adapters.adcolony

import android.graphics.Point
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationBridge
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

class AdColonyAdapter : MediationAdapter("AdColony"), AdColonyRewardListener {

    /**
     * Full-screen zone IDs collected before configure. Banner zones are merged in by initMain, and
     * both sets are cleared after that call, so zones added later never reach configure.
     */
    private val zoneIds = HashSet<String>()
    private val bannerZoneIds = HashSet<String>()
    /**
     * Rewarded zone to bridge, read by onReward. initRewarded refuses a zone already present,
     * while initRewardedBidding overwrites any existing entry.
     */
    private val rewardedBridges = LinkedHashMap<String, AdColonyInterstitialBridge>()
    override var isEarlyInit: Boolean = false
        private set

    override fun getVersionAndVerify(): String {
        return "4.5.0"
    }

    override fun getRequiredVersion(): String {
        return ""
    }

    override fun buildBiddingRequest(
        settings: JSONObject,
        type: AdType,
        result: JSONObject
    ) {
    }

    /**
     * The app ID is set only while still empty, so the first value found is kept. Empty setting
     * strings are skipped. When isEarlyInit is true, only the banner zone is collected.
     */
    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        if (info.isDemo) {
            if (appID.isEmpty()) {
                appID = "app185a7e71e1714831a49ec7" // Demo
            }
            bannerZoneIds.add("vz785bc8d42d9c43fdaf")
            if (isEarlyInit) return
            zoneIds.add("vz06e8c32a037749699e7050")
            zoneIds.add("vz1fd5a8b2bf6841a0a4b826")
        } else {
            val setting = info.readSettings()
            if (appID.isEmpty()) {
                appID = setting.optString("appId", "")
            }
            var id = setting.optString("banner_Id", "")
            if (id.isNotEmpty()) {
                bannerZoneIds.add(id)
            }
            if (isEarlyInit) return
            id = setting.optString("inter_Id", "")
            if (id.isNotEmpty()) {
                zoneIds.add(id)
            }
            id = setting.optString("reward_Id", "")
            if (id.isNotEmpty()) {
                zoneIds.add(id)
            }
        }
    }

    /**
     * Throws while isEarlyInit is true. The default passed to getString is the same interstitial
     * zone that prepareSettings adds in demo mode.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        if (isEarlyInit)
            throw Exception("Active RTB")

        return AdColonyInterstitialAgent(
            zone = info.getString("inter_Id", "vz06e8c32a037749699e7050"),
            rewarded = false
        )
    }

    override fun initInterstitialBidding(
        agent: MediationAgent,
        params: JSONObject?
    ): MediationBridge? {
        // org.json optString returns an empty string for a missing key, so both null params and a
        // missing zoneId give no bridge.
        val zone: String? = params?.optString("zoneId")
        return if (zone.isNullOrEmpty()) {
            null
        } else AdColonyInterstitialBridge(
            agent = agent,
            zone = zone,
            rewarded = false
        )
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (isEarlyInit)
            throw Exception("Active RTB")

        // The zone is checked before the agent is built, so a second rewarded agent for the same
        // zone throws. Once built, the agent's bridge is registered for onReward.
        return AdColonyInterstitialAgent(
            zone = info.getString("reward_Id", "vz1fd5a8b2bf6841a0a4b826").also {
                if (rewardedBridges.containsKey(it))
                    throw Exception("Placement already exist")
            },
            rewarded = true
        ).also {
            rewardedBridges[it.bridge.zone] = it.bridge
        }
    }

    override fun initRewardedBidding(
        agent: MediationAgent,
        params: JSONObject?
    ): MediationBridge? {
        val zone: String? = params?.optString("zoneId")
        return if (zone.isNullOrEmpty()) {
            null
        } else AdColonyInterstitialBridge(
            agent = agent,
            zone = zone,
            rewarded = true
        ).also {
            rewardedBridges[zone] = it
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return AdColonyBannerAgent(
            info.getString(
                "banner_Id",
                "vz785bc8d42d9c43fdaf"
            )
        )
    }

    /**
     * Fails at once without an app ID or without any zone. Otherwise it builds the options,
     * configures the SDK and reports success later through onInitializeDelayed.
     */
    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "App ID Not found")
            return
        }
        if (zoneIds.isEmpty() && bannerZoneIds.isEmpty()) {
            onInitialized(false, "Have no zones")
            return
        }

        val application = contextService.application
        val options = AdColonyAppOptions()
        options.setTestModeEnabled(isDemoAdMode())
        options.setKeepScreenOn(true)
        // Manifest metadata, when present, overrides the defaults. For example, AC_MW of "1"
        // enables multi-window and any other value disables it.
        var data = getMetaData("AC_MW")
        if (data != null) {
            options.setMultiWindowEnabled(data == "1")
        }
        data = getMetaData("AC_store")
        if (data != null)
            options.setOriginStore(data)

        var consent: String
        // An AC_gdpr value is passed through as the consent string unchanged. Without it,
        // userConsent 0 leaves GDPR unset, 1 gives "1" and any other value gives "0".
        data = getMetaData("AC_gdpr")
        if (data == null) {
            if (settings.userConsent != 0) {
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                consent = if (settings.userConsent == 1) "1" else "0"
                options.setPrivacyConsentString(AdColonyAppOptions.GDPR, consent)
            }
        } else {
            options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, data)
        }

        // The CCPA mapping is inverted relative to the inputs. Metadata "1" gives consent "0" and
        // any other value gives "1". From settings, ccpaStatus 2 gives "1", other non-zero values
        // give "0", and 0 leaves CCPA unset.
        data = getMetaData("AC_ccpa")
        if (data == null) {
            if (settings.ccpaStatus != 0) {
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true)
                consent = if (settings.ccpaStatus != 2) "0" else "1"
                options.setPrivacyConsentString(AdColonyAppOptions.CCPA, consent)
            }
        } else {
            options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true)
            consent = if (data == "1") "0" else "1"
            options.setPrivacyConsentString(AdColonyAppOptions.CCPA, consent)
        }

        // A taggedAudience of 1 marks COPPA as required. Other non-zero values set it to false
        // explicitly, and 0 leaves it unset.
        if (settings.taggedAudience != 0) {
            options.setPrivacyFrameworkRequired(
                AdColonyAppOptions.COPPA,
                settings.taggedAudience == 1
            )
        }

        // configure takes one list of zones, so banner zones join the full-screen ones. Because
        // this is a HashSet, a zone used by both is passed once; three distinct IDs give three
        // varargs.
        zoneIds.addAll(bannerZoneIds)
        val result = AdColony.configure(
            application,
            options,
            appID,
            *zoneIds.toTypedArray()
        )
        zoneIds.clear()
        bannerZoneIds.clear()
        // One reward listener serves every zone, and onReward routes each reward by its zoneID.
        AdColony.setRewardListener(this)
        // AdColony return success in later callback
        if (result) onInitializeDelayed()
        else onInitialized(false, "Internal Error on Configuration")
    }

    /**
     * A null reward is logged and dropped. A successful reward posts onAdCompleted through
     * CASHandler to the agent registered for that zone. A zone with no registered bridge is
     * ignored through the safe calls.
     */
    override fun onReward(reward: AdColonyReward?) {
        if (reward == null) {
            Log.e(
                "CAS",
                "AdColony rewarded callback received with NULL identifier"
            )
            return
        }
        val zone = reward.zoneID
        if (reward.success()) {
            CASHandler.post {
                rewardedBridges[zone]?.agent?.onAdCompleted()
            }
        } else {
            Log.w(
                "CAS",
                "AdColony rewarded callback received are not success"
            )
        }
    }

    /**
     * A thin agent that forwards request, show and dispose to the bridge it creates for itself
     * when constructed.
     */
    private class AdColonyInterstitialAgent(
        private val zone: String,
        private val rewarded: Boolean
    ) : MediationAgent() {

        val bridge = AdColonyInterstitialBridge(this, zone, rewarded)

        override fun isAdCached(): Boolean =
            super.isAdCached() && bridge.ad != null // AdColony use ad reference to cached ads

        /**
         * Besides the superclass check, the ad counts as ready only while the network is
         * connected.
         */
        override fun isAdReady(): Boolean =
            super.isAdReady() && CASHandler.isNetworkConnected()

        override fun requestAd() {
            bridge.requestAd(null)
        }

        override fun showAd() {
            bridge.showAd()
        }

        /**
         * The superclass disposal runs first, then the bridge destroys and forgets the SDK ad.
         */
        override fun disposeAd() {
            super.disposeAd()
            bridge.disposeAd()
        }

        override fun getVersionInfo(): String = "4.5.0"
    }

    /**
     * Serves the agent above and the bidding methods. It is the listener passed to
     * requestInterstitial, so every callback compares its zone with the ad's zoneID and ignores a
     * null ad or another zone.
     */
    private class AdColonyInterstitialBridge(
        val agent: MediationAgent,
        val zone: String,
        private val rewarded: Boolean
    ) : AdColonyInterstitialListener(), MediationBridge {

        var ad: AdColonyInterstitial? = null

        override fun disposeAd() {
            ad?.destroy()
            ad = null
        }

        override fun onClosed(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                agent.onAdClosed()
            }
        }

        /**
         * Dropping the expired ad makes isAdCached false before the failure is reported.
         */
        override fun onExpiring(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                this.ad = null
                agent.onAdFailedToLoad("Content expiring", 1f)
            }
        }

        override fun onLeftApplication(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                agent.onAdClicked()
            }
        }

        override fun onOpened(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                agent.onAdShown()
            }
        }

        /**
         * A rewarded bridge rejects a fill from a zone that the SDK reports as not rewarded, and
         * does not store that ad. If getZone returns null, the ad is accepted.
         */
        override fun onRequestFilled(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                if (rewarded) {
                    val adColonyZone = AdColony.getZone(zone)
                    if (adColonyZone != null && !adColonyZone.isRewarded) {
                        agent.onAdFailedToLoad(
                            "Zone used for rewarded video is not a rewarded video zone",
                            600f
                        )
                        return
                    }
                }
                this.ad = ad
                agent.onAdLoaded()
            }
        }

        /**
         * The parameter shadows the property, hence this.zone.
         */
        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (this.zone == zone?.zoneID) {
                ad = null
                agent.onAdFailedToLoad("No Fill")
            }
        }

        override fun onClicked(ad: AdColonyInterstitial?) {
        }

        /**
         * A false return is reported as a load failure at once. Otherwise the outcome arrives
         * through onRequestFilled or onRequestNotFilled. withMarkup is not used.
         */
        override fun requestAd(withMarkup: String?) {
            if (!AdColony.requestInterstitial(zone, this)) {
                agent.onAdFailedToLoad("Failed request. Look at AdColony console for details.")
            }
        }

        override fun showAd() {
            // Needs a loaded ad. A null ad throws NullPointerException, and a false show throws an
            // Exception.
            val ad = ad!!
            if (!ad.show()) {
                throw Exception("Show failed. Look at AdColony console for details.")
            }
        }
    }

    private class AdColonyBannerAgent(val zone: String) : MediationBannerAgent() {

        private val listener = AdColonyBannerListener(this)
        private var view: AdColonyAdView? = null

        override fun getVersionInfo(): String = "4.5.0"

        override fun getView(): AdColonyAdView? {
            return view
        }

        fun setAdView(ad: AdColonyAdView?) {
            view = ad
        }

        /**
         * The current view is destroyed before the superclass refresh, so the next request builds
         * a new view.
         */
        override fun onRefreshed(): Float {
            disposeAd()
            return super.onRefreshed()
        }

        /**
         * Proceeds when the loaded size still equals size with a valid index, or when
         * findClosestSize matches one of the four sizes. Otherwise nothing happens.
         * loadedSizeIndex follows the array order, so index 2 means 300x250 and MEDIUM_RECTANGLE.
         */
        override fun requestAd() {
            if (loadedSize == size && loadedSizeIndex >= 0 || findClosestSize(
                    arrayOf(Point(320, 50), Point(728, 90), Point(300, 250), Point(160, 600))
                ) >= 0
            ) {
                // A view that is already ready is reported as loaded without a new SDK request.
                if (isAdReady()) {
                    onAdLoaded()
                    return
                }
                val adSize = when (loadedSizeIndex) {
                    0 -> AdColonyAdSize.BANNER
                    1 -> AdColonyAdSize.LEADERBOARD
                    2 -> AdColonyAdSize.MEDIUM_RECTANGLE
                    3 -> AdColonyAdSize.SKYSCRAPER
                    else -> {
                        onAdWrongSize()
                        return
                    }
                }
                // A false return reports failure at once. Otherwise the view arrives through
                // AdColonyBannerListener.onRequestFilled.
                if (!AdColony.requestAdView(zone, listener, adSize)) {
                    onAdFailedToLoad("Failed request")
                }
                super.requestAd()
            }
        }

        /**
         * For adaptive sizes, the width and height read before super.showAd are written back
         * afterwards. The view ends up with the size it had before the superclass ran.
         */
        override fun showAd() {
            if (loadedSize.isAdaptive) {
                val ad = view!!
                val startSize = ad.layoutParams
                super.showAd()
                val finalSize = ad.layoutParams
                finalSize.height = startSize.height
                finalSize.width = startSize.width
                ad.layoutParams = finalSize
            } else {
                super.showAd()
            }
        }

        /**
         * SDK views are destroyed here before the superclass handles the target.
         */
        override fun onDestroyMainThread(target: Any) {
            if (target is AdColonyAdView) target.destroy()
            super.onDestroyMainThread(target)
        }

        /**
         * The view is handed to destroyMainThread, which reaches onDestroyMainThread above, and
         * then the reference is dropped.
         */
        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            view = null
        }
    }

    /**
     * Forwards banner SDK callbacks to the agent, but only those whose zoneId matches the agent's
     * zone.
     */
    private class AdColonyBannerListener(private val agent: AdColonyBannerAgent) :
        AdColonyAdViewListener() {

        override fun onClicked(ad: AdColonyAdView?) {
            // For get second click use onLeftApplication
        }

        override fun onClosed(ad: AdColonyAdView?) {
            if (agent.zone == ad?.zoneId) {
                agent.onAdClosed()
            }
        }

        override fun onLeftApplication(ad: AdColonyAdView?) {
            if (agent.zone == ad?.zoneId) {
                agent.onAdClicked()
            }
        }

        override fun onOpened(ad: AdColonyAdView?) {
            if (agent.zone == ad?.zoneId) {
                agent.onAdShown()
            }
        }

        override fun onRequestFilled(ad: AdColonyAdView?) {
            // A null view is ignored. On a match, the old view is detached before the new one is
            // stored and reported as loaded.
            ad ?: return
            if (agent.zone == ad.zoneId) {
                agent.detachView()
                agent.setAdView(ad)
                agent.onAdLoaded()
            }
        }

        /**
         * No fill clears the stored view, so getView returns null.
         */
        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (agent.zone == zone?.zoneID) {
                agent.setAdView(null)
                agent.onAdFailedToLoad("No Fill")
            }
        }
    }
}
