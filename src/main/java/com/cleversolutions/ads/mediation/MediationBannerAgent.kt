package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.CASHandler

/**
 * A banner network's agent. The banner view sets the requested [size] and the [bannerContainer] that
 * [showAd] puts the agent's view in.
 *
 * @param refreshable whether the banner view reloads this agent's ad after the refresh interval,
 * false for networks that refresh their views themselves.
 * @param overpricedLvl the price level from which the agent is [isOverpriced]; 0 for never.
 */
open class MediationBannerAgent(
    var refreshable: Boolean = true,
    private val overpricedLvl: Int = 0
) : MediationAgent() {
    var size = AdSize.BANNER
    var loadedSize = AdSize(0, 0)
    var loadedSizeIndex = -1

    /** While true the banner view holds its refresh timer. */
    var refreshTimerPause = false
    internal var bannerContainer: ViewGroup? = null
    private var requests = 0

    /**
     * overpricedLvl 3 with lvl 5 is overpriced; 0 never is, since 1..lvl excludes it.
     */
    val isOverpriced: Boolean get() = overpricedLvl in 1..lvl

    open fun getView(): View? = null

    /** The base request fails the load when the network has not answered within [LOAD_TIMEOUT] ms. */
    override fun requestAd() {
        // The counter keeps an earlier request's timeout from failing a later one.
        val attempt = ++requests
        CASHandler.main(LOAD_TIMEOUT) {
            // Skipped when the agent has already loaded or failed.
            if (attempt == requests && getStatus() == "Loading") onAdFailedToLoad("Timeout")
        }
    }

    /** Puts the view in the banner view at the loaded size, centred. */
    override fun showAd() {
        val view = getView() ?: return
        val container = bannerContainer ?: return
        CASHandler.selft {
            // Already in this container only the visibility changes, keeping the layout.
            if (view.parent !== container) {
                (view.parent as? ViewGroup)?.removeView(view)
                val density = container.resources.displayMetrics.density
                val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
                // 320 dp at density 2.0 gives 640 px; an unknown size wraps the view.
                val width = if (loadedSize.width > 0) (loadedSize.width * density).toInt() else wrap
                val height = if (loadedSize.height > 0) (loadedSize.height * density).toInt() else wrap
                container.addView(view, FrameLayout.LayoutParams(width, height, Gravity.CENTER))
            }
            view.visibility = View.VISIBLE
        }
    }

    open fun hideAd() {
        detachView()
    }

    /** Takes the current view off its parent. */
    fun detachView() {
        val view = getView() ?: return
        CASHandler.selft { (view.parent as? ViewGroup)?.removeView(view) }
    }

    /**
     * Called when the shown ad is due for a refresh: the ad counts as used and the agent is loaded
     * again. Returns the seconds until the next refresh.
     */
    open fun onRefreshed(): Float {
        // Calls only the base disposeAd, so a subclass's own disposal does not run.
        super.disposeAd()
        return adSettings.getBannerRefreshInterval().toFloat()
    }

    /**
     * Picks the largest of [sizes] (in dp) that fits in the requested [size] and takes it as the
     * loaded size. Returns its index, or -1 after [onAdWrongSize] when none fits.
     */
    fun findClosestSize(sizes: Array<Point>): Int {
        var index = -1
        sizes.forEachIndexed { i, p ->
            if (p.x <= size.width && p.y <= size.height &&
                (index < 0 || p.x * p.y > sizes[index].x * sizes[index].y)
            ) index = i
        }
        loadedSizeIndex = index
        // A failed match leaves loadedSize unchanged.
        if (index < 0) onAdWrongSize()
        else loadedSize = AdSize(sizes[index].x, sizes[index].y)
        return index
    }

    /** [findClosestSize] over the standard banner, leaderboard and medium rectangle sizes. */
    fun validateSize(): Boolean =
        findClosestSize(arrayOf(Point(320, 50), Point(728, 90), Point(300, 250))) >= 0

    fun onAdWrongSize() {
        onAdFailedToLoad("Not supported size ${size.width}x${size.height}")
        // Set after the failure so "Not supported" replaces "Failed"; the waterfall still moves
        // on.
        setStatus("Not supported")
    }

    companion object {
        const val LOAD_TIMEOUT = 30000L
    }
}
