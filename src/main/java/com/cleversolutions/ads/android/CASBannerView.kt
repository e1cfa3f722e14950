package com.cleversolutions.ads.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationBannerAgent

/**
 * Shows the banner that the manager loads at [size], and reloads it after the settings' refresh
 * interval while it is shown.
 */
class CASBannerView(context: Context, private val manager: MediationManager) : FrameLayout(context) {
    var size = AdSize.BANNER
    internal var listener: AdCallback? = null
    private var agent: MediationBannerAgent? = null
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = Runnable { refresh() }

    init {
        // The last banner view created becomes the manager's; banner loads use its size and
        // listener.
        manager.bannerView = this
    }

    fun setListener(listener: AdCallback) {
        this.listener = listener
    }

    fun load() = manager.loadBanner()

    internal fun onAgentLoaded(agent: MediationBannerAgent) {
        // The shown agent is hidden first, even when it shows again: agents expect hideAd
        // between two shows.
        this.agent?.hideAd()
        this.agent = agent
        agent.bannerContainer = this
        agent.showAd()
        listener?.onShown(agent)
        // Any pending refresh is replaced, so the timer restarts from this show.
        schedule(CAS.getSettings().getBannerRefreshInterval().toFloat())
    }

    private fun schedule(seconds: Float) {
        // Only one refresh may be pending.
        handler.removeCallbacks(refresh)
        // An interval of 30 s posts the refresh 30000 ms later.
        handler.postDelayed(refresh, (seconds * 1000).toLong())
    }

    /** Reloads a refreshable agent's shown ad; otherwise waits another interval. */
    private fun refresh() {
        val agent = agent ?: return
        if (!agent.refreshable || agent.refreshTimerPause || !isShown) {
            schedule(CAS.getSettings().getBannerRefreshInterval().toFloat())
            return
        }
        // Scheduled before loading so the cycle continues even when the load fails.
        schedule(agent.onRefreshed())
        load()
    }
}
