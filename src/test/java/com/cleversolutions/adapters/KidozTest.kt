/*
 * Checks the Kidoz adapter: SDK initialization with the configured AppID and Token, loading and
 * showing all three formats, loads requested before the SDK finishes initializing, no-fill
 * hand-off, accepted banner sizes, and reloading after the SDK closes a banner. KidozSDK keeps its
 * state in static fields, so reset() clears initialization, app id and listener after each test.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.*
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KidozTest {
    private val kidoz = "com.cleversolutions.adapters.kidoz.KidozAdapter"
    private val keys = """{"AppID": "app", "Token": "token"}"""

    @After
    fun reset() {
        KidozSDK.initialised = false
        KidozSDK.appId = null
        KidozSDK.sdkListener = null
    }

    @Test
    fun loadsAndShowsEachFormat() {
        val h = Harness(entry("Kidoz", kidoz, keys), demo = false)
        // Both configured keys must reach the SDK unchanged.
        assertEquals("app" to "token", KidozSDK.appId to KidozSDK.token)
        h.load(AdType.Banner)
        assertEquals(h.banner, h.bannerView()!!.parent)
        // Loads and shows the interstitial and then the rewarded ad. No clicks are simulated, so
        // the log has only load, show, complete and close events.
        h.loadAndShowFullscreen()
        assertEquals(
            listOf(
                "loaded Banner", "shown Kidoz", "loaded Interstitial", "shown Kidoz", "closed",
                "loaded Rewarded", "shown Kidoz", "complete", "closed"
            ), h.events
        )
        // Leaving out Token is enough to fail every format with the combined missing-key message,
        // checked here on the banner.
        val failed = Harness(entry("Kidoz", kidoz, """{"AppID": "app"}"""), demo = false)
        assertEquals("App ID or Token Not Found", failed.status(AdType.Banner).getError())
    }

    @Test
    fun requestBeforeSdkInitLoadsOnceInitialised() {
        val h = Harness(entry("Kidoz", kidoz, keys), demo = false)
        // Resets the initialized flag after the harness is built, so the rewarded request arrives
        // before initialization. The expected log shows the load still completes once
        // initialization finishes.
        KidozSDK.initialised = false
        h.load(AdType.Rewarded)
        h.show(AdType.Rewarded)
        assertEquals(listOf("loaded Rewarded", "shown Kidoz", "complete", "closed"), h.events)
    }

    @Test
    fun noFillMovesTheOrderOn() {
        val sa = entry("SA", "com.cleversolutions.adapters.awesome.SuperAwesomeAdapter")
        val h = Harness(entry("Kidoz", kidoz), sa)
        KidozSDK.appId = "" // the stand-in has no offers for an empty app id
        h.load(AdType.Interstitial)
        // Kidoz at index 0 fails with "No Fill". The log holds a single "loaded Interstitial",
        // which comes from the next network.
        assertEquals("No Fill", h.status(AdType.Interstitial, 0).getError())
        assertEquals(listOf("loaded Interstitial"), h.events)
    }

    @Test
    fun bannerTakesSizesFromTheStandardUp() {
        val h = Harness(entry("Kidoz", kidoz))
        h.loadBanner(AdSize.LEADERBOARD)
        // A leaderboard request is served at the full leaderboard size, not scaled down to the
        // standard banner.
        assertEquals(AdSize.LEADERBOARD, (h.status(AdType.Banner) as MediationBannerAgent).loadedSize)
        h.loadBanner(AdSize.MEDIUM_RECTANGLE)
        // 300x250 is rejected after the leaderboard load and logged as a failed banner.
        assertEquals(listOf("loaded Banner", "shown Kidoz", "failed Banner: Not supported size 300x250"), h.events)
    }

    @Test
    fun closedBannerMayLoadAgainAtOnce() {
        val h = Harness(entry("Kidoz", kidoz))
        h.load(AdType.Banner)
        (h.bannerView() as KidozBannerView).bannerListener.onBannerClose()
        // The SDK close is reported as the error "Internal closed", yet the next load goes ahead
        // immediately and shows again.
        assertEquals("Internal closed", h.status(AdType.Banner).getError())
        h.load(AdType.Banner)
        assertEquals(listOf("loaded Banner", "shown Kidoz", "loaded Banner", "shown Kidoz"), h.events)
    }
}
