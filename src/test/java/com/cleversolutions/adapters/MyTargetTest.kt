/*
 * Checks the myTarget adapter: manager initialization, loading, showing and clicks for each
 * format, no-fill with its retry delay and hand-off, privacy flags taken from settings and meta
 * data, and banner slot and size choice. The interstitial and rewarded agents are the SDK
 * listeners, so the tests call them directly. Static privacy and manager state is cleared after
 * each test.
 */
package com.cleversolutions.adapters

import android.os.SystemClock
import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.*
import com.my.target.ads.*
import com.my.target.common.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyTargetTest {
    private val myTarget = "com.cleversolutions.adapters.mytarget.MyTargetAdapter"

    @After
    fun reset() {
        resetSettings()
        // These privacy values are static, so they are reset to null for the next test's
        // null-sensitive assertions.
        MyTargetPrivacy.userConsent = null
        MyTargetPrivacy.ccpaUserConsent = null
        MyTargetPrivacy.userAgeRestricted = null
        MyTargetManager.initialized = false
    }

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("myTarget", myTarget))
        assertEquals(true, MyTargetManager.initialized)
        h.load(AdType.Banner)
        val view = h.bannerView() as MyTargetView
        view.listener.onClick(view)
        h.load(AdType.Interstitial)
        h.show(AdType.Interstitial) {
            (h.status(AdType.Interstitial) as InterstitialAd.InterstitialAdListener).onClick(InterstitialAd(10138, h.activity))
        }
        h.load(AdType.Rewarded)
        h.show(AdType.Rewarded) {
            (h.status(AdType.Rewarded) as RewardedAd.RewardedAdListener).onClick(RewardedAd(45101, h.activity))
        }
        assertEquals(
            listOf(
                "loaded Banner", "shown myTarget", "clicked", "loaded Interstitial", "shown myTarget", "clicked", "closed",
                "loaded Rewarded", "shown myTarget", "clicked", "complete", "closed"
            ), h.events
        )
    }

    @Test
    fun noFillReportsReasonAndMovesOn() {
        // Slot 0 on T1 yields no fill. T2, using demo slots, then loads at index 1.
        val h = Harness(entry("T1", myTarget, """{"inter_SlotID": 0}"""), entry("T2", myTarget), demo = false)
        h.load(AdType.Interstitial)
        val first = h.status(AdType.Interstitial) as MediationAgent
        assertEquals(listOf("Failed", "No Fill"), listOf(first.getStatus(), first.getError()))
        // The retry is scheduled 10_000 ms after the failure on the uptime clock.
        assertEquals(10_000L, first.retryAt - SystemClock.uptimeMillis())
        // Joins the event log and T2's status into one list: T2 is loaded but not shown.
        assertEquals(listOf("loaded Interstitial", "Loaded"), h.events + h.status(AdType.Interstitial, 1).getStatus())
    }

    @Test
    fun privacyMetaDataOverSettings() {
        fun privacy() = listOf(MyTargetPrivacy.userConsent, MyTargetPrivacy.ccpaUserConsent, MyTargetPrivacy.userAgeRestricted)
        // Worked mapping: userConsent 2 gives userConsent false, ccpaStatus 2 gives
        // ccpaUserConsent true, and taggedAudience 1 gives userAgeRestricted true.
        CAS.getSettings().apply { userConsent = 2; ccpaStatus = 2; taggedAudience = 1 }
        Harness(entry("myTarget", myTarget))
        assertEquals(listOf(false, true, true), privacy())
        // MT_gdpr "1" turns consent on. MT_ccpa "0" leaves ccpaUserConsent true, so all three
        // flags end up true.
        setMetaData("MT_gdpr" to "1", "MT_ccpa" to "0")
        Harness(entry("myTarget", myTarget))
        assertEquals(listOf(true, true, true), privacy())
    }

    @Test
    fun bannerSizeChoice() {
        val slots = """{"banner_SlotID": 1, "banner_MrecID": 3, "banner_AdaptID": 4}"""
        // Describes the loaded view as "slot widthxheight", or returns the error when no view was
        // created.
        fun loadedAt(size: AdSize): String = Harness(entry("myTarget", myTarget, slots), demo = false).loadBanner(size).run {
            val view = bannerView() as MyTargetView?
            view?.run { "$slotId ${adSize.width}x${adSize.height}" } ?: status(AdType.Banner).getError()
        }
        // Height 50 or 90 uses the banner slot at that size, 250 uses the MREC slot, and 400x100
        // goes to the adaptive slot at 400x50. A height of 600 is unsupported.
        assertEquals("1 320x50", loadedAt(AdSize.BANNER))
        assertEquals("1 728x90", loadedAt(AdSize.LEADERBOARD))
        assertEquals("3 300x250", loadedAt(AdSize.MEDIUM_RECTANGLE))
        assertEquals("4 400x50", loadedAt(AdSize(400, 100)))
        assertEquals("Not supported size 300x600", loadedAt(AdSize(300, 600)))
    }
}
