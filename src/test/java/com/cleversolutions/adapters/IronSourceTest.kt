/*
 * Checks through Robolectric that the IronSource adapter loads, shows and reports clicks for
 * banner, interstitial and rewarded ads. It also checks that the adapter waits for AdMob before it
 * initializes, maps privacy settings and meta data, picks banner sizes, hands a no-fill on to the
 * next network, turns load error codes into messages and delays, and routes events by instance id.
 * Each test builds a Harness from entry() descriptions and then calls the SDK listeners kept in
 * IronSource's static fields directly. Because those fields and the shared settings are static,
 * reset() clears them after every test so that nothing carries over.
 */
package com.cleversolutions.adapters

import android.app.Activity
import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {
    private val iron = "com.cleversolutions.adapters.ironsource.IronSourceAdapter"
    /**
     * Configured app id and a banner placement named "Banner". These take effect only with demo =
     * false, and noFillMovesTheOrderOn makes exactly this placement fail.
     */
    private val keys = """{"appId": "key", "banner_Placement": "Banner"}"""

    @After
    fun reset() {
        resetSettings()
        IronSource.metaData.clear()
        IronSource.consent = null
        IronSource.interstitialListener = null
        IronSource.noFill.clear()
    }

    /**
     * The cast fails the test if the loaded banner view is missing or is not an IronSource layout.
     */
    private fun view(h: Harness) = h.bannerView() as IronSourceBannerLayout

    /**
     * Builds a fresh non-demo harness on each call, so each size is checked against the configured
     * placement with no earlier state.
     */
    private fun bannerAt(size: AdSize) = Harness(entry("IS", iron, keys), demo = false).loadBanner(size)

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("IS", iron)) // demo: the banner loads the default placement (empty name)
        // With the default settings restored by reset(), the adapter writes no privacy meta data
        // and sets no consent.
        assertEquals(emptyMap<String, String>() to null, IronSource.metaData to IronSource.consent)
        h.load(AdType.Banner)
        val banner = view(h)
        // The standard banner maps to ISBannerSize.BANNER, and the layout must be attached
        // directly to the harness's banner container.
        assertEquals(ISBannerSize.BANNER to h.banner, banner.bannerSize to banner.parent)
        banner.bannerListener.onBannerAdClicked()
        h.load(AdType.Interstitial)
        // The lambda runs while the ad is showing, so the click lands between "shown IS" and
        // "closed". The rewarded run also adds "complete" before "closed", and the banner never
        // logs "closed".
        h.show(AdType.Interstitial) { IronSource.interstitialListener.onInterstitialAdClicked("0") }
        h.load(AdType.Rewarded)
        h.show(AdType.Rewarded) { IronSource.rewardedListener.onRewardedVideoAdClicked("0") }
        assertEquals(
            listOf(
                "loaded Banner", "shown IS", "clicked", "loaded Interstitial", "shown IS", "clicked", "closed",
                "loaded Rewarded", "shown IS", "clicked", "complete", "closed"
            ), h.events
        )
    }

    @Test
    fun initializesAfterAdMob() {
        // Cleared here so that the assertNull below proves IronSource has not registered its
        // listener yet.
        IronSource.interstitialListener = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adMob = entry("AdMob", "com.cleversolutions.adapters.admob.AdMobNetworkAdapter")
        val manager = MediationManager(activity, true, """{"networks": [$adMob, ${entry("IS", iron)}]}""")
        // Only the handler looper is run, so AdMob at index 0 is still Pending and IronSource has
        // not started. After idle() runs the remaining work, IronSource at index 1 reaches Awake.
        shadowOf(CASHandler.looper).idle()
        assertEquals("Pending", manager.getMediationStatus(AdType.Interstitial)[0]!!.getStatus())
        assertNull(IronSource.interstitialListener)
        idle()
        assertEquals("Awake", manager.getMediationStatus(AdType.Interstitial)[1]!!.getStatus())
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        // Worked mapping: ccpaStatus 2 gives do_not_sell "false", userConsent 2 gives consent
        // false, and taggedAudience 1 gives is_child_directed "true".
        CAS.getSettings().apply { ccpaStatus = 2; userConsent = 2; taggedAudience = 1 }
        Harness(entry("IS", iron))
        assertEquals(mapOf("do_not_sell" to "false", "is_child_directed" to "true"), IronSource.metaData)
        assertEquals(false, IronSource.consent)
        // Meta data overrides the same settings. Both the string "1" and the Int 1 are accepted
        // and flip do_not_sell and consent to true.
        setMetaData("IS_ccpa" to "1", "IS_gdpr" to 1)
        Harness(entry("IS", iron))
        assertEquals("true", IronSource.metaData["do_not_sell"])
        assertEquals(true, IronSource.consent)
    }

    @Test
    fun bannerSizes() {
        assertEquals(ISBannerSize.RECTANGLE, view(bannerAt(AdSize.MEDIUM_RECTANGLE)).bannerSize)
        assertEquals(ISBannerSize.LARGE, view(bannerAt(AdSize.LEADERBOARD)).bannerSize)
        // 728x250 matches none of the sizes the adapter supports, so the banner fails with the
        // formatted size in its error.
        val none = bannerAt(AdSize(728, 250))
        assertEquals("Not supported size 728x250", none.status(AdType.Banner).getError())
    }

    @Test
    fun noFillMovesTheOrderOn() {
        // Marks the configured "Banner" placement as unfilled, so the IronSource instance at index
        // 0 fails and SuperAwesome shows instead.
        IronSource.noFill += "Banner"
        val sa = entry("SA", "com.cleversolutions.adapters.awesome.SuperAwesomeAdapter", """{"banner_Id": 5}""")
        val h = Harness(entry("IS", iron, keys), sa, demo = false)
        h.load(AdType.Banner)
        assertEquals("No Fill", h.status(AdType.Banner, 0).getError())
        assertEquals(listOf("loaded Banner", "shown SA"), h.events)
    }

    @Test
    fun loadErrorsMapToMessagesAndDelays() {
        val h = Harness(entry("IS", iron))
        val agent = h.status(AdType.Interstitial) as MediationAgent
        // Each expected string is the error message followed by the retry delay. Codes 1004, 509
        // and 520 get fixed messages, other codes keep the SDK message, and only 527 waits 120
        // instead of 10.
        val expected = mapOf(
            1004 to "Empty Waterfall 10", 509 to "No Fill 10", 520 to "No Internet 10", 600 to "e600 10",
            527 to "e527 120", 42 to "e42 10"
        )
        for ((code, result) in expected) {
            IronSource.interstitialListener.onInterstitialAdLoadFailed("0", IronSourceError(code, "e$code"))
            assertEquals(result, failure(agent))
        }
        // A null error still fails the load, with "Unknown error".
        IronSource.interstitialListener.onInterstitialAdLoadFailed("0", null)
        assertEquals("Unknown error", agent.getError())
    }

    @Test
    fun eventsReachOnlyTheirInstance() {
        // The two instances differ only by inter_Id, and only the first carries the app id.
        val first = entry("IS1", iron, """{"appId": "key", "inter_Id": "1"}""")
        val h = Harness(first, entry("IS2", iron, """{"inter_Id": "2"}"""), demo = false)
        // "1" matches only the first instance's interstitial. The order of the statuses list is
        // inter0, inter1, rewarded0, rewarded1.
        IronSource.interstitialListener.onInterstitialAdReady("1")
        IronSource.rewardedListener.onRewardedVideoAdLoadSuccess("2")
        val statuses = listOf(AdType.Interstitial, AdType.Rewarded).flatMap { listOf(h.status(it, 0), h.status(it, 1)) }
            .map { it.getStatus() }
        assertEquals(listOf("Loaded", "Awake", "Awake", "Awake"), statuses) // the rewarded ids are "0"
    }
}
