/*
 * Checks the Unity adapter: initialization values, loading, showing and clicks for each format,
 * load error mapping with retry delays, privacy meta data committed from settings or overridden by
 * CAS meta data, and banner size choice. The agents act as the banner and show listeners, and
 * consent is observed through MetaData.committed. reset() clears the static SDK flags and sets
 * after each test.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.*
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.*
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityTest {
    private val unity = "com.cleversolutions.adapters.unity.UnityAdapter"

    @After
    fun reset() {
        resetSettings()
        UnityAds.initialized = false
        UnityAds.loadedPlacements.clear()
        UnityAds.noFill.clear()
        MetaData.committed.clear()
    }

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("Unity", unity))
        // Demo initialization uses this game id with test mode on, and commits "CAS" as the
        // mediation name.
        assertEquals(listOf("UNITY_GAME_ID", true, "CAS"), listOf(UnityAds.gameId, UnityAds.testMode, MetaData.committed["mediation.name"]))
        h.load(AdType.Banner)
        (h.status(AdType.Banner) as BannerView.IListener).onBannerClick(null)
        for (type in listOf(AdType.Interstitial, AdType.Rewarded)) {
            h.load(type)
            // The show listener is the agent itself, so the click is sent to it for both
            // fullscreen formats.
            h.show(type) { (h.status(type) as IUnityAdsShowListener).onUnityAdsShowClick(null) }
        }
        assertEquals(
            listOf(
                "loaded Banner", "shown Unity", "clicked", "loaded Interstitial", "shown Unity", "clicked", "closed",
                "loaded Rewarded", "shown Unity", "clicked", "complete", "closed"
            ), h.events
        )
    }

    @Test
    fun errorCodesGiveMessagesAndRetryDelays() {
        // Placement "none" returns no fill. U1 fails and U2 loads the rewarded ad, which is never
        // shown, so only the load is logged.
        UnityAds.noFill += "none"
        val h = Harness(entry("U1", unity, """{"GameID": "1", "reward_PlacementID": "none"}"""), entry("U2", unity), demo = false)
        h.load(AdType.Rewarded)
        assertEquals(listOf("loaded Rewarded"), h.events)
        assertEquals("No Fill 10", failure(h.status(AdType.Rewarded) as MediationAgent))
        val banner = h.status(AdType.Banner) as MediationAgent
        (banner as BannerView.IListener).onBannerFailedToLoad(null, BannerErrorInfo("No fill", BannerErrorCode.NO_FILL))
        assertEquals("No Fill 10", failure(banner))
        banner.onBannerFailedToLoad(null, BannerErrorInfo("crash", BannerErrorCode.NATIVE_ERROR))
        assertEquals("NATIVE_ERROR: crash 120", failure(banner))
        banner.onBannerFailedToLoad(null, null)
        assertEquals("Unknown error 10", failure(banner))
    }

    @Test
    fun privacyMetaDataOverSettings() {
        fun privacy() = listOf(MetaData.committed["gdpr.consent"], MetaData.committed["privacy.consent"])
        // userConsent 2 commits gdpr.consent false, and ccpaStatus 2 commits privacy.consent true.
        CAS.getSettings().apply { userConsent = 2; ccpaStatus = 2 }
        Harness(entry("Unity", unity))
        assertEquals(listOf(false, true), privacy())
        // Clears the flag so the second harness initializes again and commits its privacy meta
        // data anew.
        UnityAds.initialized = false
        // Both meta keys set to "1" give gdpr.consent true and privacy.consent false, overriding
        // the settings.
        setMetaData("U_gdpr" to "1", "U_ccpa" to "1")
        Harness(entry("Unity", unity))
        assertEquals(listOf(true, false), privacy())
    }

    @Test
    fun bannerSizeChoice() {
        fun loadedAt(size: AdSize): String = Harness(entry("Unity", unity)).loadBanner(size).run {
            val view = bannerView() as BannerView?
            view?.run { "${this.size.width}x${this.size.height}" } ?: status(AdType.Banner).getError()
        }
        // A 700x250 space is too narrow for 728x90, so it gets 320x50. A 300x250 request is
        // narrower than 320 and is rejected.
        assertEquals("320x50", loadedAt(AdSize.BANNER))
        assertEquals("728x90", loadedAt(AdSize.LEADERBOARD))
        assertEquals("320x50", loadedAt(AdSize(700, 250)))
        assertEquals("Not supported size 300x250", loadedAt(AdSize.MEDIUM_RECTANGLE))
    }
}
