/*
 * Checks the MoPub adapter: loading, showing and clicks for each format, banner refresh, refusal
 * to initialize unless the audience is tagged as not children, rewarded events and no-fill routed
 * per ad unit, and banner unit choice by height. The banner and interstitial agents act as the SDK
 * listeners themselves, while rewarded events go through MoPubRewardedAds' static listener. Static
 * SDK state is cleared after each test.
 */
package com.cleversolutions.adapters

import android.os.SystemClock
import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.adapters.mopub.MoPubBannerAgent
import com.mopub.common.MoPub
import com.mopub.mobileads.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoPubTest {
    private val moPub = "com.cleversolutions.adapters.mopub.MoPubAdapter"

    @Before
    fun notChildren() {
        // Runs before every test, because the adapter initializes only for audiences tagged 2.
        // initFailsUnlessTaggedNotChildren overrides this.
        CAS.getSettings().taggedAudience = 2
    }

    @After
    fun reset() {
        resetSettings()
        MoPub.sdkInitialized = false
        MoPubRewardedAds.loadedUnits.clear()
        MoPubRewardedAds.noFill.clear()
    }

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("MoPub", moPub))
        // In demo mode the SDK is initialized with this fixed ad unit id.
        assertEquals("b195f8dd8ded45fe847ad89ed1d016da", MoPub.configuration.adUnitId)
        h.load(AdType.Banner)
        (h.status(AdType.Banner) as MoPubView.BannerAdListener).onBannerClicked(null)
        h.load(AdType.Interstitial)
        h.show(AdType.Interstitial) {
            (h.status(AdType.Interstitial) as MoPubInterstitial.InterstitialAdListener).onInterstitialClicked(null)
        }
        h.load(AdType.Rewarded)
        // Rewarded clicks are matched by ad unit id, so this id must be the one the demo rewarded
        // load used.
        h.show(AdType.Rewarded) { MoPubRewardedAds.listener.onRewardedAdClicked("920b6145fb1546cf8b5cf2ac34638bb7") }
        assertEquals(
            listOf(
                "loaded Banner", "shown MoPub", "clicked", "loaded Interstitial", "shown MoPub", "clicked", "closed",
                "loaded Rewarded", "shown MoPub", "clicked", "complete", "closed"
            ), h.events
        )
        // After the refresh the container still holds exactly one child, and that child is the
        // current banner view.
        idle(31) // the refreshed banner replaces the shown one
        assertEquals(1 to h.bannerView(), h.banner.childCount to h.banner.getChildAt(0))
    }

    @Test
    fun initFailsUnlessTaggedNotChildren() {
        // With the audience tagged 1, initialization fails with this message for every format.
        CAS.getSettings().taggedAudience = 1
        val status = Harness(entry("MoPub", moPub)).status(AdType.Interstitial)
        assertEquals(listOf("Init failed", "Not allowed to tagged for children apps"), listOf(status.getStatus(), status.getError()))
    }

    @Test
    fun rewardedEventsGoToTheirUnitAndNoFillMovesOn() {
        // Only unit r1 returns no fill. M1 fails with the SDK's "NO_FILL" text, and M2, on unit
        // r2, serves the show.
        MoPubRewardedAds.noFill += "r1"
        val h = Harness(entry("M1", moPub, """{"reward_Id": "r1"}"""), entry("M2", moPub, """{"reward_Id": "r2"}"""), demo = false)
        h.load(AdType.Rewarded)
        h.show(AdType.Rewarded)
        val first = h.status(AdType.Rewarded) as MediationAgent
        assertEquals(listOf("Failed", "NO_FILL"), listOf(first.getStatus(), first.getError()))
        // retryAt is measured on the uptime clock: 10_000 ms after the failure, with the clock not
        // advanced in between.
        assertEquals(10_000L, first.retryAt - SystemClock.uptimeMillis())
        assertEquals(listOf("loaded Rewarded", "shown M2", "complete", "closed"), h.events)
    }

    @Test
    fun bannerUnitFollowsHeight() {
        val ids = """{"banner_Id": "b", "banner_mrecId": "m"}"""
        // Returns the ad unit of the loaded banner view, or the agent's error when no view was
        // created.
        fun unitAt(size: AdSize): String = Harness(entry("MoPub", moPub, ids), demo = false).loadBanner(size).run {
            (status(AdType.Banner) as MoPubBannerAgent).bannerView?.adUnitId ?: status(AdType.Banner).getError()
        }
        // Heights 50 and 90 both use banner_Id, 250 uses banner_mrecId, and a height of 600 is
        // unsupported.
        assertEquals("b", unitAt(AdSize.BANNER))
        assertEquals("b", unitAt(AdSize.LEADERBOARD))
        assertEquals("m", unitAt(AdSize.MEDIUM_RECTANGLE))
        assertEquals("Not supported size 300x600", unitAt(AdSize(300, 600)))
    }
}
