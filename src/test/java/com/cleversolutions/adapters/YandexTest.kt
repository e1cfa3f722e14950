/*
 * Checks the Yandex adapter: loading and showing each format, user consent from settings or meta
 * data, demo banner size choice and configured banner loading, no-fill hand-off, and passing error
 * descriptions through. The banner view is read from the YandexBannerAgent, and the agents act as
 * the SDK event listeners. reset() clears the shared settings and the static consent after each
 * test.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.yandex.YandexBannerAgent
import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexTest {
    private val yandex = "com.cleversolutions.adapters.yandex.YandexAdapter"

    /**
     * Null when the banner agent has not created a view.
     */
    private fun bannerView(h: Harness) = (h.status(AdType.Banner) as YandexBannerAgent).bannerView

    @After
    fun reset() {
        resetSettings()
        MobileAds.userConsent = null
    }

    @Test
    fun loadsAndShowsEachFormat() {
        val h = Harness(entry("Yandex", yandex))
        h.load(AdType.Banner)
        // Leaving the application is counted as a click.
        bannerView(h)!!.listener.onLeftApplication()
        h.loadAndShowFullscreen()
        assertEquals(
            listOf(
                "loaded Banner", "shown Yandex", "clicked", "loaded Interstitial", "shown Yandex", "closed",
                "loaded Rewarded", "shown Yandex", "complete", "closed"
            ), h.events
        )
        assertEquals(h.banner, bannerView(h)!!.parent)
    }

    @Test
    fun consentFromMetaDataOverSettings() {
        // Worked mapping: settings 0 give null, 1 give true and 2 give false. Meta "1" over 2
        // gives true, and meta "0" over 1 gives false.
        fun consent(settings: Int, meta: String? = null): Boolean? {
            CAS.getSettings().userConsent = settings
            if (meta != null) setMetaData("Ya_gdpr" to meta)
            Harness(entry("Yandex", yandex))
            return MobileAds.userConsent
        }
        val got = listOf(consent(0), consent(1), consent(2), consent(2, "1"), consent(1, "0"))
        assertEquals(listOf(null, true, false, true, false), got)
    }

    @Test
    fun demoBannerTakesTheLargestSizeThatFits() {
        fun load(size: AdSize, demo: Boolean = true) = Harness(entry("Yandex", yandex, """{"banner_id": "R-1"}"""), demo = demo)
            .loadBanner(size)
        // Demo mode picks the largest demo block that fits: 400x300 fits 300x250 but not 728x90.
        // 300x50 is narrower than 320 and fails with status "Not supported".
        val ids = listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize(400, 300)).map { bannerView(load(it))!!.blockId }
        assertEquals(listOf("R-M-DEMO-320x50", "R-M-DEMO-728x90", "R-M-DEMO-300x250"), ids)
        val wrong = load(AdSize(300, 50))
        val failure = wrong.events + wrong.status(AdType.Banner).getStatus()
        assertEquals(listOf("failed Banner: Not supported size 300x50", "Not supported"), failure)
        // Outside the demo mode the configured id loads at the asked size, flexible when adaptive.
        val view = bannerView(load(AdSize(300, 60, true), demo = false))!!
        // The view carries the configured block id with the requested width and height, and
        // flexible is true because the size was created as adaptive.
        assertEquals(listOf("R-1", 300, 60, true), view.run { listOf(blockId, adSize.width, adSize.height, adSize.flexible) })
    }

    @Test
    fun noFillMovesOnAndErrorCodesMapToMessages() {
        // Y1 has no interstitial id and reports no fill. Y2 then loads the ad, which is not shown.
        val h = Harness(entry("Y1", yandex), entry("Y2", yandex, """{"inter_id": "R-2"}"""), demo = false)
        h.load(AdType.Interstitial)
        assertEquals(listOf("loaded Interstitial", "No Fill"), h.events + h.status(AdType.Interstitial).getError())
        // Codes other than 4 pass the SDK's description on.
        val error = AdRequestError(2, "Invalid request")
        (h.status(AdType.Banner) as BannerAdEventListener).onAdFailedToLoad(error)
        (h.status(AdType.Interstitial) as InterstitialAdEventListener).onAdFailedToLoad(error)
        (h.status(AdType.Rewarded) as RewardedAdEventListener).onAdFailedToLoad(error)
        // All three agents report the same SDK description.
        assertEquals(List(3) { "Invalid request" }, AdType.values().take(3).map { h.status(it).getError() })
    }
}
