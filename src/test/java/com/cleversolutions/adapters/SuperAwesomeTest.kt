/*
 * Checks the SuperAwesome adapter: loading, showing and clicks for each format, banner refresh,
 * no-fill hand-off, banner placement choice by size, and that SDK events count only for their own
 * placement and only while the ad is playing. Banner events arrive through the view's listener,
 * and interstitial events through SAInterstitialAd's static listener. reset() empties the static
 * loaded sets so one test's loads cannot satisfy another's.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVideoAd

@RunWith(RobolectricTestRunner::class)
class SuperAwesomeTest {
    private val sa = "com.cleversolutions.adapters.awesome.SuperAwesomeAdapter"

    @After
    fun reset() {
        SAInterstitialAd.loaded.clear()
        SAVideoAd.loaded.clear()
    }

    private fun view(h: Harness) = h.bannerView() as SABannerAd

    private fun bannerAt(size: AdSize, settings: String = "{}", demo: Boolean = true) =
        Harness(entry("SA", sa, settings), demo = demo).loadBanner(size)

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("SA", sa))
        h.load(AdType.Banner)
        val banner = view(h)
        // Demo mode loads the banner with this placement id into a view attached directly to the
        // harness container.
        assertEquals(30471 to h.banner, banner.placementId to banner.parent)
        banner.listener.onEvent(30471, SAEvent.adClicked)
        h.load(AdType.Interstitial)
        h.show(AdType.Interstitial) { SAInterstitialAd.listener.onEvent(30473, SAEvent.adClicked) }
        h.load(AdType.Rewarded)
        // No callback is passed, so the rewarded show logs no click but still reports "complete"
        // before "closed".
        h.show(AdType.Rewarded)
        assertEquals(
            listOf(
                "loaded Banner", "shown SA", "clicked", "loaded Interstitial", "shown SA", "clicked", "closed",
                "loaded Rewarded", "shown SA", "complete", "closed"
            ), h.events
        )
        idle(31) // the refresh: the new view replaces the shown one
        // After the refresh only one child is left, and it is the new view.
        assertEquals(1 to h.banner, h.banner.childCount to view(h).parent)
    }

    @Test
    fun noFillMovesTheOrderOn() {
        // SA1 has no reward id and returns no fill. SA2 with id 5 loads at index 1 but is not
        // shown, so the log holds only the load.
        val h = Harness(entry("SA1", sa), entry("SA2", sa, """{"reward_Id": 5}"""), demo = false)
        h.load(AdType.Rewarded)
        assertEquals("No Fill", h.status(AdType.Rewarded, 0).getError())
        assertEquals("Loaded", h.status(AdType.Rewarded, 1).getStatus())
        assertEquals(listOf("loaded Rewarded"), h.events)
    }

    @Test
    fun bannerPlacementFollowsTheSize() {
        // A leaderboard and a 728x250 request both resolve to wide placements. 300x50 is narrower
        // than the standard banner and ends with status "Not supported".
        assertEquals(30475, view(bannerAt(AdSize.LEADERBOARD)).placementId)
        assertEquals(30472, view(bannerAt(AdSize(728, 250))).placementId)
        val none = bannerAt(AdSize(300, 50))
        assertEquals("Not supported", none.status(AdType.Banner).getStatus())
        assertEquals(listOf("failed Banner: Not supported size 300x50"), none.events)
        // without a tablet placement the leaderboard is not served by the standard one
        val noTablet = bannerAt(AdSize.LEADERBOARD, """{"banner_Id": 5}""", demo = false)
        assertEquals("Not supported size 728x90", noTablet.status(AdType.Banner).getError())
    }

    @Test
    fun eventsReachOnlyTheirPlacementWhilePlayed() {
        val h = Harness(entry("SA", sa))
        h.load(AdType.Banner)
        h.load(AdType.Interstitial)
        val sdk = SAInterstitialAd.listener
        // Events for placement 1 are ignored. A click on another placement logs nothing, an empty
        // event does not fail the interstitial, and a close before showing leaves it Loaded.
        view(h).listener.onEvent(1, SAEvent.adClicked)
        sdk.onEvent(1, SAEvent.adEmpty)
        sdk.onEvent(30473, SAEvent.adClosed)
        idle()
        assertEquals("Loaded", h.status(AdType.Interstitial).getStatus())
        // The end event during the show closes the ad, so the log ends with "closed".
        h.show(AdType.Interstitial) { sdk.onEvent(30473, SAEvent.adEnded) }
        assertEquals(listOf("loaded Banner", "shown SA", "loaded Interstitial", "shown SA", "closed"), h.events)
    }
}
