package com.cleversolutions.ads.mediation

import android.content.pm.PackageManager
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

/**
 * One ad network: the manager creates it by class name, calls [prepareSettings] for its entry,
 * [initMain], and creates its agents with [initBanner], [initInterstitial] and [initRewarded].
 * The network reports the end of its initialization with [onInitialized].
 */
abstract class MediationAdapter(val net: String) {
    var appID = ""
    lateinit var contextService: ContextService
    internal lateinit var manager: MediationManager

    /** Initialization state: one of the [STATE_PENDING], [STATE_READY], [STATE_FAILED]. */
    var state = STATE_PENDING
        /**
         * Only onInitialized changes the state.
         */
        private set
    var error = ""
        private set

    val settings: AdsSettings get() = CAS.getSettings()

    open val isEarlyInit: Boolean = false

    /** The network SDK's version; throws when the SDK is missing. */
    abstract fun getVersionAndVerify(): String

    /** The lowest SDK version the adapter works with, empty for any. */
    open fun getRequiredVersion(): String = ""

    open fun prepareSettings(info: MediationInfo) {}
    abstract fun initMain()
    abstract fun initBanner(info: MediationInfo): MediationBannerAgent
    abstract fun initInterstitial(info: MediationInfo): MediationAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent

    open fun initInterstitialBidding(agent: MediationAgent, params: JSONObject?): MediationBridge? = null
    open fun initRewardedBidding(agent: MediationAgent, params: JSONObject?): MediationBridge? = null
    open fun buildBiddingRequest(settings: JSONObject, type: AdType, result: JSONObject) {}

    open fun initAppOpenAd(settings: String, manager: CASAppOpen): AppOpenAdAdapter =
        throw UnsupportedOperationException("$net has no app open ads")

    open fun onMuteAdSoundsChanged(mute: Boolean) {}
    open fun onDebugModeChanged(enabled: Boolean) {}

    /** Called instead of [initMain] when the app runs in another process than its main one. */
    open fun onInitSecondProcess() {}

    fun isDemoAdMode(): Boolean = manager.demoMode

    /** The app's manifest meta-data value for [key], or null. */
    fun getMetaData(key: String): String? {
        val context = contextService.application
        return try {
            // Null also when the manifest has no meta-data at all.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    open fun onInitialized(success: Boolean, error: String) {
        this.error = error
        // State changes before the manager is told, so waterfalls see READY or FAILED.
        state = if (success) STATE_READY else STATE_FAILED
        if (!success) warning("Initialization failed: $error")
        // Refreshes agent statuses and resumes loads that stalled on pending networks.
        manager.onAdapterInitialized(this)
    }

    /** The network started and reports no result: it counts as initialized once this call ends. */
    fun onInitializeDelayed() {
        // Posted so the network counts as ready only after the caller returns.
        CASHandler.post { onInitialized(true, "") }
    }

    /** Holds back the initialization of the network [net] until [unlockInitializeNetwork]. */
    fun lockInitializeNetwork(net: String) {
        // Locks by net name, which may be another adapter's network.
        manager.lockInitialize(net)
    }

    fun unlockInitializeNetwork(net: String) {
        manager.unlockInitialize(net)
    }

    fun log(message: String) {
        if (settings.debugMode) Log.d("CAS", "[$net] $message")
    }

    fun warning(message: String) {
        Log.w("CAS", "[$net] $message")
    }

    /** Checks the SDK version, then starts the network. */
    internal fun initialize() {
        try {
            // Throws when the network SDK is missing, which fails initialization.
            val version = getVersionAndVerify()
            val required = getRequiredVersion()
            // An older SDK only warns; an empty requirement compares as 0 and passes.
            if (compareVersions(version, required) < 0)
                warning("SDK $version is older than the required $required")
            initMain()
        } catch (e: Throwable) {
            // Any throw, also from initMain, marks the network failed and notifies the manager.
            onInitialized(false, e.message ?: e.toString())
        }
    }

    companion object {
        const val STATE_PENDING = 0
        const val STATE_READY = 1
        const val STATE_FAILED = 2

        /** Compares dotted versions number by number; a missing or non-numeric part counts as 0. */
        internal fun compareVersions(version: String, required: String): Int {
            val a = version.split('.')
            val b = required.split('.')
            for (i in 0 until maxOf(a.size, b.size)) {
                // "20.1" against "20.1.3" gives 0 - 3 = -3 at the third part, so older.
                val diff = (a.getOrNull(i)?.toIntOrNull() ?: 0) - (b.getOrNull(i)?.toIntOrNull() ?: 0)
                // Only the sign matters to callers; the size is the part difference.
                if (diff != 0) return diff
            }
            return 0
        }
    }
}
