/*
 * Checks the Vungle adapter: loading, showing and clicks for each format, banner refresh and
 * reload that keep a single ad view, ccpa and GDPR consent from settings or meta data, banner size
 * choice, no-fill hand-off, retry timing, loss of SDK initialization, and filtering of callbacks
 * by placement id. The banner ad sits inside a wrapper view, which shownAd() looks through. Static
 * SDK sets and consent are cleared after each test.
 */
package com.cleversolutions.adapters

import android.view.ViewGroup
import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.vungle.warren.*
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle.Consent.OPTED_IN
import com.vungle.warren.Vungle.Consent.OPTED_OUT
import com.vungle.warren.error.VungleException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleTest {
    private val vungle = "com.cleversolutions.adapters.vungle.VungleAdapter"

    /**
     * Returns the ad inside the banner wrapper view, or null when nothing loaded.
     */
    private fun shownAd(h: Harness) = (h.bannerView() as ViewGroup?)?.getChildAt(0)

    @After
    fun reset() {
        resetSettings()
        Vungle.loaded.clear(); Vungle.noFill.clear(); Vungle.ccpaStatus = null; Vungle.consentStatus = null
    }

    @Test
    fun loadsAndShowsEachFormat() {
        val h = Harness(entry("Vungle", vungle))
        h.load(AdType.Banner)
        (shownAd(h) as VungleBanner).callback.onAdClick("TESTBANNER-8813708")
        h.loadAndShowFullscreen()
        assertEquals(
            listOf(
                "loaded Banner", "shown Vungle", "clicked", "loaded Interstitial", "shown Vungle", "closed",
                "loaded Rewarded", "shown Vungle", "complete", "closed"
            ), h.events
        )
        // The ad is nested one level down: ad, then wrapper, then the harness container.
        assertEquals(h.banner, shownAd(h)!!.parent.parent)
        idle(31)
        // The refresh loads the banner a second time, and the wrapper still holds just one ad.
        assertEquals(2, h.events.count { it == "loaded Banner" })
        assertEquals(1, (shownAd(h)!!.parent as ViewGroup).childCount)
    }

    @Test
    fun loadAgainAndRefreshKeepOneAdView() {
        val h = Harness(entry("Vungle", vungle)).loadBanner(AdSize.MEDIUM_RECTANGLE)
        // Loading while an ad is ready shows it again. Together with the refresh, "loaded Banner"
        // and "shown Vungle" appear three times, with one view at each level.
        h.load(AdType.Banner) // the ready ad is shown again
        idle(31)
        assertEquals(List(3) { listOf("loaded Banner", "shown Vungle") }.flatten(), h.events)
        assertEquals(1 to 1, h.banner.childCount to (h.bannerView() as ViewGroup).childCount)
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        fun privacy(settings: Int, meta: String? = null): List<Vungle.Consent?> {
            CAS.getSettings().run { ccpaStatus = settings; userConsent = settings }
            if (meta != null) setMetaData("V_ccpa" to meta, "V_gdpr" to meta)
            Harness(entry("Vungle", vungle))
            return listOf(Vungle.ccpaStatus, Vungle.consentStatus)
        }
        // Settings 0 leave both values null. Settings 1 give ccpa OPTED_OUT and consent OPTED_IN,
        // and settings 2 give the reverse. Meta "1" acts like settings 1 and meta "0" like
        // settings 2, overriding the settings.
        val (outIn, inOut) = listOf(OPTED_OUT, OPTED_IN) to listOf(OPTED_IN, OPTED_OUT)
        assertEquals(
            listOf(listOf(null, null), outIn, inOut, outIn, inOut),
            listOf(privacy(0), privacy(1), privacy(2), privacy(2, "1"), privacy(1, "0"))
        )
    }

    @Test
    fun bannerTakesTheLargestSizeThatFits() {
        val sizes = listOf(AdSize(310, 60), AdSize.BANNER, AdSize.LEADERBOARD, AdSize(728, 250), AdSize(250, 40))
        val got = sizes.map {
            val h = Harness(entry("Vungle", vungle)).loadBanner(it)
            // Logs the first event with the banner's size name, or "MREC" when the shown ad is not
            // a VungleBanner. A failure appends "null".
            h.events[0] + " " + shownAd(h)?.let { ad -> (ad as? VungleBanner)?.adSize ?: "MREC" }
        }
        // 310x60 gets BANNER_SHORT and 728x250 gets the MREC, while 250x40 fits no size.
        assertEquals(
            listOf(
                "loaded Banner BANNER_SHORT", "loaded Banner BANNER", "loaded Banner BANNER_LEADERBOARD",
                "loaded Banner MREC", "failed Banner: Not supported size 250x40 null"
            ), got
        )
    }

    @Test
    fun noFillMovesOnAndNotInitializedFailsTheLoad() {
        Vungle.noFill.add("NONE")
        val none = """{"ApplicationID": "app", "inter_PlacementID": "NONE", "banner_PlacementID": "NONE"}"""
        val filled = """{"inter_PlacementID": "I", "banner_PlacementID": "B"}"""
        val h = Harness(entry("V1", vungle, none), entry("V2", vungle, filled), demo = false)
        // V1's placement "NONE" returns no fill for both formats. The banner falls back to V2 and
        // is shown, and the interstitial from V2 only loads.
        val errors = listOf(AdType.Banner, AdType.Interstitial).map { h.load(it); h.status(it).getError() }
        assertEquals(listOf("loaded Banner", "shown V2", "loaded Interstitial", "No Fill", "No Fill"), h.events + errors)
        h.status(AdType.Interstitial, 1).toggleIgnoreMode() // the failed network is asked again only after 10 s
        // With V2 set aside by ignore mode, V1 is still Failed at 0 but reloads once idle(10) has
        // passed.
        val retry = listOf(0L, 10L).map { idle(it); h.manager.loadInterstitial(); h.status(AdType.Interstitial).getStatus() }
        assertEquals(listOf("Failed", "Loading"), retry)
        // Code 9, the SDK lost its initialization: the load fails and the adapter initializes again.
        val n = Harness(entry("Vungle", vungle))
        // Clears initialization after setup. The banner load then fails outright while the
        // interstitial reports Init failed, and after idle(20) the adapter has initialized again
        // and the interstitial loads.
        Vungle.initialized = false
        val status = listOf(AdType.Banner, AdType.Interstitial).map { n.load(it); n.status(it).getStatus() }
        idle(20)
        n.load(AdType.Interstitial)
        val error = "Vungle is not initialized"
        assertEquals(listOf("Failed", "Init failed"), status)
        assertEquals(listOf("failed Banner: $error", "failed Interstitial: $error", "loaded Interstitial"), n.events)
    }

    @Test
    fun eventsOfOtherPlacementsAreIgnored() {
        val h = Harness(entry("Vungle", vungle))
        // The agents are the SDK play callbacks, and the interstitial agent is also its load
        // callback.
        val (banner, inter) = listOf(AdType.Banner, AdType.Interstitial).map { h.load(it); h.status(it) as PlayAdCallback }
        h.manager.showInterstitial(h.activity, h)
        // Every "OTHER" event is ignored, so the banner stays Loaded and the interstitial stays
        // Showing.
        for (agent in listOf(banner, inter)) agent.run { onAdClick("OTHER"); onError("OTHER", VungleException(1, "")) }
        inter.run { onAdStart("OTHER"); onAdRewarded("OTHER"); onAdEnd("OTHER"); (this as LoadAdCallback).onAdLoad("OTHER") }
        assertEquals(listOf("Loaded", "Showing"), listOf(banner, inter).map { (it as AdStatusHandler).getStatus() })
        // These ids match the demo placements, so each click is logged.
        banner.onAdClick("FIRSTMREC-8912140")
        inter.onAdClick("INTERSECOND-0096367")
        idle()
        val shown = listOf("loaded Banner", "shown Vungle", "loaded Interstitial")
        // The clicks come first. The shown and closed events appear only after idle() runs the
        // queued work.
        assertEquals(shown + listOf("clicked", "clicked", "shown Vungle", "closed"), h.events)
    }
}
