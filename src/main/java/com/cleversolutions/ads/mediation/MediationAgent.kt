package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * One network's ad of one type. The manager calls [requestAd] and [showAd]; the network reports
 * back through the public callbacks, which the manager receives on the main thread.
 */
abstract class MediationAgent : AdStatusHandler {
    internal lateinit var adapter: MediationAdapter
    internal lateinit var info: MediationInfo
    internal var format = AdType.None
    internal var mediationListener: Listener? = null

    /** Uptime in ms before which the agent is not asked to load again. */
    internal var retryAt = 0L
    private var cached = false
    private var ignored = false
    private var status = "Awake"
    private var error = ""

    /** The manager's, already while the network constructs the agent. */
    val contextService: ContextService = ContextService.current ?: throw IllegalStateException("No mediation manager")
    val adSettings: AdsSettings get() = CAS.getSettings()
    val context: Context? get() = contextService.activityOrNull
    val isDemo: Boolean get() = info.isDemo
    val lvl: Int get() = info.lvl

    abstract fun requestAd()
    abstract fun showAd()

    open fun disposeAd() {
        // The ad counts as used; the next show needs a new load.
        cached = false
    }

    override fun isAdCached(): Boolean = cached
    open fun isAdReady(): Boolean = isAdCached()

    override fun getAdType(): AdType = format
    override fun getIdentifier(): String = info.identifier
    override fun getVersionInfo(): String = ""

    /**
     * Network state wins over ignore mode and the agent's own status.
     */
    override fun getStatus(): String = when {
        adapter.state == MediationAdapter.STATE_PENDING -> "Pending"
        adapter.state == MediationAdapter.STATE_FAILED -> "Init failed"
        ignored -> "Ignored"
        else -> status
    }

    override fun getError(): String =
        if (adapter.state == MediationAdapter.STATE_FAILED) adapter.error else error

    /** An ignored agent is passed over by loads and shows until toggled back. */
    override fun toggleIgnoreMode() {
        ignored = !ignored
        changed()
    }

    internal val isIgnored get() = ignored

    fun getMetaData(key: String): String? = adapter.getMetaData(key)

    fun findActivity(): Activity = contextService.activity

    fun log(message: String) = adapter.log(message)

    fun warning(message: String) = adapter.warning(message)

    open fun onAdLoaded() {
        cached = true
        error = ""
        setStatus("Loaded")
        event { it.onAgentLoaded(this) }
    }

    /** [delay] is the number of seconds before this network is asked again. */
    fun onAdFailedToLoad(message: String?, delay: Float = 10f) {
        // Retry delay 10 gives retryAt = now + 10000 ms; loads skip the agent until then.
        cached = false
        error = message ?: "Unknown error"
        retryAt = SystemClock.uptimeMillis() + (delay * 1000).toLong()
        setStatus("Failed")
        event { it.onAgentFailed(this, error) }
    }

    fun onAdShown() = event { it.onAgentShown(this) }
    fun onAdClicked() = event { it.onAgentClicked(this) }
    fun onAdCompleted() = event { it.onAgentCompleted(this) }
    fun onAdClosed() = event { it.onAgentClosed(this) }

    /** The ad could not be shown; it is dropped and the network waits [delay] ms when positive. */
    fun showFailed(message: String, delay: Long) {
        cached = false
        error = message
        // A delay of 0 keeps the earlier retry time.
        if (delay > 0) retryAt = SystemClock.uptimeMillis() + delay
        setStatus("Show failed")
        event { it.onAgentShowFailed(this, message) }
    }

    /** Runs [onRequestMainThread] on the main thread; an exception there fails the load. */
    fun requestMainThread() {
        CASHandler.main {
            try {
                onRequestMainThread()
            } catch (e: Throwable) {
                // Failure uses the default 10 s retry delay.
                onAdFailedToLoad(e.message ?: e.toString())
            }
        }
    }

    open fun onRequestMainThread() {}

    /** [isAdReadyMainThread] computed on the main thread; false when that takes over a second. */
    fun checkAdReadyMainThread(): Boolean {
        // On the main thread it runs directly, since waiting there would block the posted task it
        // waits for.
        if (Looper.myLooper() == Looper.getMainLooper()) return isAdReadyMainThread()
        val task = FutureTask { isAdReadyMainThread() }
        CASHandler.main { task.run() }
        return try {
            // Timeouts and exceptions both count as not ready; the task may still run later.
            task.get(1, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Log.w("CAS", "[${adapter.net}] Ready check failed: $e")
            false
        }
    }

    open fun isAdReadyMainThread(): Boolean = isAdCached()

    /** Hands [target] to [onDestroyMainThread] on the main thread. */
    fun destroyMainThread(target: Any?) {
        // Null targets are not posted.
        target ?: return
        CASHandler.main { onDestroyMainThread(target) }
    }

    /** Takes a view off its parent. */
    open fun onDestroyMainThread(target: Any) {
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    internal fun setStatus(status: String) {
        this.status = status
        changed()
    }

    private fun changed() = event { it.onAgentStatusChanged(this) }

    private fun event(action: (Listener) -> Unit) {
        // Dropped when no waterfall listens, such as an agent that failed setup.
        CASHandler.selft { mediationListener?.let(action) }
    }

    /** Receives an agent's events on the main thread. */
    internal interface Listener {
        fun onAgentStatusChanged(agent: MediationAgent)
        fun onAgentLoaded(agent: MediationAgent)
        fun onAgentFailed(agent: MediationAgent, error: String)
        fun onAgentShown(agent: MediationAgent)
        fun onAgentShowFailed(agent: MediationAgent, message: String)
        fun onAgentClicked(agent: MediationAgent)
        fun onAgentCompleted(agent: MediationAgent)
        fun onAgentClosed(agent: MediationAgent)
    }
}
