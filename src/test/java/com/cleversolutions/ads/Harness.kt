package com.cleversolutions.ads

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.basement.CASHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the worker and main loopers until both are idle, after moving the clock by [seconds]. */
fun idle(seconds: Long = 0) {
    if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    repeat(6) {
        shadowOf(CASHandler.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A waterfall entry of the settings data file. */
fun entry(id: String, adapter: String, settings: String = "{}", more: String = "") =
    """{"id": "$id", "adapter": "$adapter", "settings": $settings $more}"""

/**
 * A manager over [entries], started as the program starts it, with a banner view in its activity;
 * [events] records what it reports to the app, as "loaded Banner", "shown AdMob", "closed"...
 */
class Harness(vararg entries: String, demo: Boolean = true) : AdLoadCallback, AdCallback {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val manager = MediationManager(activity, demo, """{"networks": [${entries.joinToString()}]}""")
    val banner = CASBannerView(activity, manager)
    val events = ArrayList<String>()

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

    fun show(type: AdType) {
        if (type == AdType.Interstitial) manager.showInterstitial(activity, this)
        else manager.showRewardedAd(activity, this)
        idle()
    }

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
