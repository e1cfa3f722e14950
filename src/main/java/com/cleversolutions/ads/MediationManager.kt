/*
 * Builds one adapter per adapter class and one waterfall per ad format from a JSON config. It then
 * starts each adapter's initialization on the handler, holding back networks another adapter has
 * locked. Each waterfall asks at most one agent at a time for an ad. That agent's load or failure
 * callback either reports to onAdLoadEvent or moves on to the next agent. A load that runs out
 * while networks are still pending waits and is rerun as adapters report their initialization.
 * Shows pick the first ready agent and route its events to the show's callback, or, for banners,
 * to the listener of the banner view registered in bannerView.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.SystemClock
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Runs the waterfall of ad networks that [config] lists:
 * `{"networks": [{"id", "adapter" (class name), "lvl", "settings": {...}, "bidding": {<type>: {...}}}]}`.
 * Each network's adapter is created by class name and initialized; it gives an agent per ad type
 * (through the bidding members when the entry has bidding params). Loads go down the order one
 * agent at a time, passing over ignored agents, agents whose network is not initialized and agents
 * still waiting out the delay of their last failure; shows take the first ready agent.
 */
class MediationManager(activity: Activity, val demoMode: Boolean, config: String) {
    /**
     * Listeners for each waterfall's final load result. Copy-on-write, so a listener may
     * unregister while being called.
     */
    val onAdLoadEvent = CopyOnWriteArraySet<AdLoadCallback>()
    val onStatusChanged = CopyOnWriteArraySet<AdStatusListener>()
    /**
     * Set by the banner view's constructor. Banner loads request its size and hand it the loaded
     * agent; while null, agents keep their own size.
     */
    internal var bannerView: CASBannerView? = null

    /**
     * Published before any adapter or agent exists, because each agent reads
     * ContextService.current in its constructor.
     */
    private val contextService = ContextService(activity).also { ContextService.current = it }
    /**
     * Keyed by adapter class name, so entries naming the same class share one instance; insertion
     * order sets the initialization order.
     */
    private val adapters = LinkedHashMap<String, MediationAdapter>()
    /**
     * A waterfall only for these three formats; waterfall(AdType.None) throws
     * NoSuchElementException.
     */
    private val waterfalls = listOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded).map { Waterfall(it) }
    /**
     * Networks whose initialization is held back; this set is also the monitor for waiting.
     */
    private val locked = HashSet<String>()
    /**
     * Adapters deferred because their net was locked, keyed by net and started on unlock.
     */
    private val waiting = HashMap<String, MediationAdapter>()

    init {
        CASHandler.context = activity.applicationContext
        // The settings' change hooks go to this manager's adapters only.
        CAS.getSettings().adapters.clear()
        // Invalid JSON or a missing networks, id or adapter key throws from the constructor.
        val networks = JSONObject(config).getJSONArray("networks")
        for (i in 0 until networks.length()) {
            val entry = networks.getJSONObject(i)
            // A missing lvl is 0 and missing settings are empty; \/ is turned back into / because
            // JSONObject.toString may escape slashes.
            val info = MediationInfo(
                entry.getString("id"), entry.optInt("lvl"),
                entry.optJSONObject("settings")?.toString()?.replace("\\/", "/") ?: "", demoMode
            )
            // Only the first entry for a class creates the adapter, via its no-arg constructor
            // made accessible, and registers it with the settings.
            val adapter = adapters.getOrPut(entry.getString("adapter")) {
                (Class.forName(entry.getString("adapter")).getDeclaredConstructor()
                    .apply { isAccessible = true }.newInstance() as MediationAdapter).also {
                    it.contextService = contextService
                    it.manager = this
                    CAS.getSettings().adapters.add(it)
                }
            }
            // Called for every entry, so a shared adapter sees each of its entries' info.
            adapter.prepareSettings(info)
            // Every network gets a slot in every waterfall, null when it has no agent, so agents
            // and infos stay index-aligned.
            waterfalls.forEach { it.add(info, adapter, entry.optJSONObject("bidding")) }
        }
        // Application.getProcessName exists from API 28; below that the process counts as the main
        // one.
        val process = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
        // In another process, adapters get only onInitSecondProcess and are not initialized here;
        // otherwise initialization is posted and runs after the constructor returns.
        if (process != null && process != activity.packageName)
            adapters.values.forEach { it.onInitSecondProcess() }
        else
            CASHandler.post { adapters.values.forEach { startInitialize(it) } }
    }

    /**
     * Ready means the first enabled, usable, cached agent, and for banners its size must equal the
     * banner view's.
     */
    fun isAdReady(type: AdType): Boolean = waterfall(type).ready() != null

    /**
     * The result arrives through onAdLoadEvent, not as a return value.
     */
    fun loadInterstitial() = waterfall(AdType.Interstitial).load()

    fun loadRewardedAd() = waterfall(AdType.Rewarded).load()

    internal fun loadBanner() = waterfall(AdType.Banner).load()

    /**
     * Fails at once with No Fill when nothing is ready.
     */
    fun showInterstitial(activity: Activity, callback: AdCallback) =
        waterfall(AdType.Interstitial).show(callback)

    fun showRewardedAd(activity: Activity, callback: AdCallback) =
        waterfall(AdType.Rewarded).show(callback)

    fun isEnabled(type: AdType): Boolean = waterfall(type).enabled

    /**
     * A disabled waterfall reports nothing ready and fails each new load with "Manager is
     * disabled"; it does not cancel a request already in flight.
     */
    fun setEnabled(type: AdType, enabled: Boolean) {
        waterfall(type).enabled = enabled
    }

    /** The network of the last ad shown of [type]. */
    fun getLastActiveMediation(type: AdType): String? = waterfall(type).lastActive

    /** Each network's agent of [type] in the order, null where the network has none. */
    fun getMediationStatus(type: AdType): List<AdStatusHandler?> = waterfall(type).agents.toList()

    fun getMediationOrder(type: AdType): List<MediationInfo> = waterfall(type).infos.toList()

    /**
     * Matches on network name, not class name; the first match wins.
     */
    internal fun getAdapter(net: String): MediationAdapter? = adapters.values.firstOrNull { it.net == net }

    /**
     * Returns true only when the net was not already locked.
     */
    internal fun lockInitialize(net: String) = synchronized(locked) { locked.add(net) }

    internal fun unlockInitialize(net: String) {
        // Unlocking and taking the deferred adapter happen under one monitor, so startInitialize
        // cannot defer it again after this.
        val adapter = synchronized(locked) {
            locked.remove(net)
            waiting.remove(net)
        }
        adapter?.let { CASHandler.post { it.initialize() } }
    }

    /**
     * Checking the lock and recording the adapter under the same monitor as unlockInitialize
     * ensures a deferred adapter is never missed.
     */
    private fun startInitialize(adapter: MediationAdapter) {
        synchronized(locked) {
            if (adapter.net in locked) {
                waiting[adapter.net] = adapter
                return
            }
        }
        // Runs outside the monitor because initialize calls into the network SDK.
        adapter.initialize()
    }

    /**
     * Refreshes the status of this adapter's agents in every waterfall, then reruns loads that ran
     * out while networks were pending. For example, an interstitial load that finds all networks
     * pending sets waitsForInit; the first network to report reruns it.
     */
    internal fun onAdapterInitialized(adapter: MediationAdapter) = CASHandler.selft {
        waterfalls.forEach { waterfall ->
            waterfall.agents.forEach { if (it?.adapter === adapter) waterfall.onAgentStatusChanged(it) }
            if (waterfall.waitsForInit) {
                waterfall.waitsForInit = false
                waterfall.load()
            }
        }
    }

    private fun waterfall(type: AdType) = waterfalls.first { it.type == type }

    /** The agent of a bidding entry: its ad runs through the network's bridge. */
    private class BiddingAgent : MediationAgent() {
        /**
         * Set by create right after construction, before the agent is returned.
         */
        lateinit var bridge: com.cleversolutions.ads.mediation.MediationBridge
        override fun requestAd() = bridge.requestAd(null)
        override fun showAd() = bridge.showAd()
        /**
         * Clears the cached flag first, then lets the bridge release its ad.
         */
        override fun disposeAd() {
            super.disposeAd()
            bridge.disposeAd()
        }

        /**
         * The network SDK version, which throws when the SDK is missing.
         */
        override fun getVersionInfo(): String = adapter.getVersionAndVerify()
    }

    /**
     * Each waterfall listens to its own agents; everything after a request goes through these
     * callbacks.
     */
    private inner class Waterfall(val type: AdType) : MediationAgent.Listener {
        val infos = ArrayList<MediationInfo>()
        /**
         * Parallel to infos in config order; null where creation failed or returned nothing.
         */
        val agents = ArrayList<MediationAgent?>()
        var enabled = true
        var lastActive: String? = null

        /** A load ran out of agents while some networks were still initializing. */
        var waitsForInit = false
        /**
         * The single agent being asked for an ad. While set, new loads are absorbed and only its
         * callbacks advance the walk.
         */
        private var loading: MediationAgent? = null
        /**
         * Index of the next agent to try; each fresh load resets it to 0.
         */
        private var position = 0
        /**
         * Callback of the latest full-screen show; banner events use the banner view's listener
         * instead.
         */
        private var callback: AdCallback? = null

        fun add(info: MediationInfo, adapter: MediationAdapter, bidding: JSONObject?) {
            infos.add(info)
            // Any exception while creating an agent is logged and leaves a null slot, so one
            // failing network does not stop the others.
            agents.add(try {
                create(info, adapter, bidding)?.also {
                    it.adapter = adapter
                    it.info = info
                    it.format = type
                    it.mediationListener = this
                }
            } catch (e: Throwable) {
                adapter.warning("No ${type.name} agent: $e")
                null
            })
        }

        private fun create(info: MediationInfo, adapter: MediationAdapter, bidding: JSONObject?): MediationAgent? {
            // Params under this type's name select a BiddingAgent; a null bridge from the adapter
            // leaves the slot empty.
            val params = bidding?.optJSONObject(type.name)
            if (params != null) {
                val agent = BiddingAgent()
                agent.bridge = (if (type == AdType.Interstitial) adapter.initInterstitialBidding(agent, params)
                else adapter.initRewardedBidding(agent, params)) ?: return null
                return agent
            }
            return when (type) {
                AdType.Banner -> adapter.initBanner(info)
                AdType.Interstitial -> adapter.initInterstitial(info)
                else -> adapter.initRewarded(info)
            }
        }

        /**
         * Usable means the network initialized successfully and the agent is not ignored.
         */
        private fun usable(agent: MediationAgent?): Boolean =
            agent != null && agent.adapter.state == MediationAdapter.STATE_READY && !agent.isIgnored

        /**
         * Config order decides. For example, with the view at LEADERBOARD, a banner agent cached
         * at BANNER is not ready.
         */
        fun ready(): MediationAgent? = if (!enabled) null else agents.firstOrNull {
            usable(it) && it!!.isAdReady() &&
                    (it !is MediationBannerAgent || it.size == bannerView?.size)
        }

        fun load() {
            if (!enabled) {
                onAdLoadEvent.forEach { it.onAdFailedToLoad(type, "Manager is disabled") }
                return
            }
            // A load already in flight absorbs this call and reports its own result.
            if (loading != null) return
            // A ready agent reports success at once through onAgentLoaded, which also hands a
            // banner to the view.
            val ready = ready()
            if (ready != null) {
                onAgentLoaded(ready)
                return
            }
            // Restarts from the top; "No Fill" is reported when no agent can even be tried.
            position = 0
            next("No Fill")
        }

        /**
         * Skips unusable agents and those inside their failure delay. For example, a 10 s failure
         * at uptime 5000 sets retryAt to 15000, so a load at 12000 passes over it.
         */
        private fun next(error: String) {
            val now = SystemClock.uptimeMillis()
            while (position < agents.size) {
                val agent = agents[position++]
                if (!usable(agent) || now < agent!!.retryAt) continue
                loading = agent
                // Banner agents request the banner view's current size.
                if (agent is MediationBannerAgent) agent.size = bannerView?.size ?: agent.size
                agent.setStatus("Loading")
                try {
                    agent.requestAd()
                } catch (e: Throwable) {
                    // A throwing requestAd counts as a load failure, which continues the walk
                    // through onAgentFailed.
                    agent.onAdFailedToLoad(e.message ?: e.toString())
                }
                // One request per step; the agent's result callback continues the walk.
                return
            }
            // Waits for onAdapterInitialized when some network is pending; otherwise listeners get
            // the last agent's error, or "No Fill".
            if (agents.any { it?.adapter?.state == MediationAdapter.STATE_PENDING }) waitsForInit = true
            else onAdLoadEvent.forEach { it.onAdFailedToLoad(type, error) }
        }

        fun show(callback: AdCallback) {
            val agent = ready()
            if (agent == null) {
                callback.onShowFailed("No Fill")
                return
            }
            // Stored before showAd, so events raised during the show find it.
            this.callback = callback
            lastActive = agent.getIdentifier()
            agent.setStatus("Showing")
            try {
                agent.showAd()
            } catch (e: Throwable) {
                // A throwing showAd is a show failure with no retry delay.
                agent.showFailed(e.message ?: e.toString(), 0)
            }
        }

        private fun callback(): AdCallback? = if (type == AdType.Banner) bannerView?.listener else callback

        override fun onAgentStatusChanged(agent: MediationAgent) {
            onStatusChanged.forEach { it.onAdStatusChanged(agent) }
        }

        override fun onAgentLoaded(agent: MediationAgent) {
            // Drops loads from agents other than the one in flight; with nothing in flight, load()
            // may pass a ready agent in directly.
            if (loading !== agent && loading != null) return
            loading = null
            onAdLoadEvent.forEach { it.onAdLoaded(type) }
            if (agent is MediationBannerAgent) {
                lastActive = agent.getIdentifier()
                bannerView?.onAgentLoaded(agent)
            }
        }

        override fun onAgentFailed(agent: MediationAgent, error: String) {
            // Only the in-flight agent's failure advances the walk.
            if (loading !== agent) return
            loading = null
            next(error)
        }

        override fun onAgentShown(agent: MediationAgent) {
            callback()?.onShown(agent)
        }

        override fun onAgentShowFailed(agent: MediationAgent, message: String) {
            callback()?.onShowFailed(message)
        }

        override fun onAgentClicked(agent: MediationAgent) {
            callback()?.onClicked()
        }

        /** Only a rewarded ad earns its reward; networks that share one agent for both report it too. */
        override fun onAgentCompleted(agent: MediationAgent) {
            if (type == AdType.Rewarded) callback()?.onComplete()
        }

        override fun onAgentClosed(agent: MediationAgent) {
            // The show's callback stays until the next show: a network may report the reward late.
            callback()?.onClosed()
            // Banner agents keep their ad; full-screen agents drop theirs, so ready() skips them
            // until they reload.
            if (type == AdType.Banner) return
            agent.disposeAd()
            agent.setStatus("Awake")
        }
    }
}
