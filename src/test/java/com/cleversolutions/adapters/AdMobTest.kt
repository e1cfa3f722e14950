package com.cleversolutions.adapters

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Harness
import com.cleversolutions.ads.entry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobTest {
    private val adMob = "com.cleversolutions.adapters.admob.AdMobNetworkAdapter"

    @Test
    fun loadsAndShowsEachFormat() {
        val h = Harness(entry("AdMob", adMob))
        h.load(AdType.Banner)
        h.load(AdType.Interstitial)
        h.show(AdType.Interstitial)
        h.load(AdType.Rewarded)
        h.show(AdType.Rewarded)
        assertEquals(
            listOf(
                "loaded Banner", "shown AdMob", "loaded Interstitial", "shown AdMob", "closed",
                "loaded Rewarded", "shown AdMob", "complete", "closed"
            ), h.events
        )
        assertEquals(h.banner, h.status(AdType.Banner).let { (it as com.cleversolutions.ads.mediation.MediationBannerAgent).getView()!!.parent })
    }
}
