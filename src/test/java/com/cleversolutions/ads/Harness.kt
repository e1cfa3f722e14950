package com.cleversolutions.ads

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the worker and main loopers until both are idle, after moving the clock by [seconds]. */
fun idle(seconds: Long = 0) {
    // The clock moves before the loopers drain, so tasks delayed up to [seconds], and retry delays
    // counted by SystemClock.uptimeMillis, are due by then.
    if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    // Each round lets work that one looper posts to the other run. Six rounds is a fixed bound,
    // not a wait until both loopers are idle.
    repeat(6) {
        shadowOf(CASHandler.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A waterfall entry of the settings data file. */
fun entry(id: String, adapter: String, settings: String = "{}", more: String = "") =
    """{"id": "$id", "adapter": "$adapter", "settings": $settings $more}"""

/** Sets the app's manifest meta-data to [values] (Int or String). */
fun setMetaData(vararg values: Pair<String, Any>) {
    val bundle = Bundle()
    // Any value that is not an Int is cast to String, so another type throws ClassCastException.
    for ((key, value) in values) if (value is Int) bundle.putInt(key, value) else bundle.putString(key, value as String)
    val app = RuntimeEnvironment.getApplication()
    // This replaces the whole meta-data bundle, so keys set by an earlier call are dropped.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = bundle
}

/** Puts the privacy settings and test devices of CAS.getSettings() back to their defaults. */
fun resetSettings() = CAS.getSettings().run { userConsent = 0; ccpaStatus = 0; taggedAudience = 0; testDeviceIDs.clear() }

/** The agent's error and the seconds until it may load again, as "No Fill 10". */
fun failure(agent: MediationAgent) = "${agent.getError()} ${(agent.retryAt - SystemClock.uptimeMillis()) / 1000}"

/**
 * A manager over [entries], started as the program starts it, with a banner view in its activity;
 * [events] records what it reports to the app, as "loaded Banner", "shown AdMob", "closed"...
 */
class Harness(vararg entries: String, demo: Boolean = true) : AdLoadCallback, AdCallback {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The entries are joined with ", " into one networks array. No entries gives an empty array.
     */
    val manager = MediationManager(activity, demo, """{"networks": [${entries.joinToString()}]}""")
    val banner = CASBannerView(activity, manager)
    val events = ArrayList<String>()

    /**
     * The listeners are attached before the first idle(), so loads that start during startup are
     * recorded in [events].
     */
    init {
        activity.setContentView(banner)
        banner.setListener(this)
        manager.onAdLoadEvent.add(this)
        idle()
    }

    fun load(type: AdType) {
        when (type) {
            AdType.Banner -> banner.load()
            AdType.Interstitial -> manager.loadInterstitial()
            else -> manager.loadRewardedAd()
        }
        idle()
    }

    /** Sets the banner view's [size] and loads a banner at it. */
    fun loadBanner(size: AdSize) = apply { banner.size = size; load(AdType.Banner) }

    /** Shows [type]; [whileShown], if given (a click...), runs once the ad is on screen, then the show goes on. */
    fun show(type: AdType, whileShown: (() -> Unit)? = null) {
        if (type == AdType.Interstitial) manager.showInterstitial(activity, this)
        else manager.showRewardedAd(activity, this)
        if (whileShown != null) {
            // This runs only the first queued main-looper task, the one that puts the ad on
            // screen. [whileShown] then acts before the close is processed.
            shadowOf(Looper.getMainLooper()).runOneTask()
            whileShown()
        }
        idle()
    }

    /** Loads and shows the interstitial, then the rewarded ad. */
    fun loadAndShowFullscreen() = listOf(AdType.Interstitial, AdType.Rewarded).forEach { load(it); show(it) }

    /** The view of the banner agent at [index]. */
    fun bannerView(index: Int = 0): View? = (status(AdType.Banner, index) as MediationBannerAgent).getView()

    /**
     * This throws if the manager has no agent of [type] at [index].
     */
    fun status(type: AdType, index: Int = 0): AdStatusHandler = manager.getMediationStatus(type)[index]!!

    override fun onAdLoaded(type: AdType) {
        events += "loaded ${type.name}"
    }

    override fun onAdFailedToLoad(type: AdType, error: String?) {
        events += "failed ${type.name}: $error"
    }

    override fun onShown(ad: AdStatusHandler) {
        events += "shown ${ad.getIdentifier()}"
    }

    override fun onShowFailed(message: String) {
        events += "show failed: $message"
    }

    override fun onClicked() {
        events += "clicked"
    }

    override fun onComplete() {
        events += "complete"
    }

    override fun onClosed() {
        events += "closed"
    }
}
