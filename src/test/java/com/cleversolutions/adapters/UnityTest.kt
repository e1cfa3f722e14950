package com.cleversolutions.adapters

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityTest {
    private val unity = "com.cleversolutions.adapters.unity.UnityAdapter"

    @After
    fun reset() {
        CAS.getSettings().apply { userConsent = 0; ccpaStatus = 0 }
        UnityAds.initialized = false
        UnityAds.loadedPlacements.clear()
        UnityAds.noFill.clear()
        MetaData.committed.clear()
    }

    private fun Harness.showAndClick(type: AdType) {
        if (type == AdType.Interstitial) manager.showInterstitial(activity, this) else manager.showRewardedAd(activity, this)
        shadowOf(Looper.getMainLooper()).runOneTask()
        (status(type) as IUnityAdsShowListener).onUnityAdsShowClick(null)
        idle()
    }

    @Test
    fun loadsShowsAndClicksEachFormat() {
        val h = Harness(entry("Unity", unity))
        assertEquals(listOf("UNITY_GAME_ID", true, "CAS"), listOf(UnityAds.gameId, UnityAds.testMode, MetaData.committed["mediation.name"]))
        h.load(AdType.Banner)
        (h.status(AdType.Banner) as BannerView.IListener).onBannerClick(null)
        h.load(AdType.Interstitial)
        h.showAndClick(AdType.Interstitial)
        h.load(AdType.Rewarded)
        h.showAndClick(AdType.Rewarded)
        assertEquals(
            listOf(
                "loaded Banner", "shown Unity", "clicked", "loaded Interstitial", "shown Unity", "clicked", "closed",
                "loaded Rewarded", "shown Unity", "clicked", "complete", "closed"
            ), h.events
        )
    }

    @Test
    fun errorCodesGiveMessagesAndRetryDelays() {
        UnityAds.noFill += "none"
        val h = Harness(entry("U1", unity, """{"GameID": "1", "reward_PlacementID": "none"}"""), entry("U2", unity), demo = false)
        h.load(AdType.Rewarded)
        assertEquals(listOf("loaded Rewarded"), h.events)
        fun failure(agent: MediationAgent) = "${agent.getError()} ${(agent.retryAt - SystemClock.uptimeMillis()) / 1000}"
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
        CAS.getSettings().apply { userConsent = 2; ccpaStatus = 2 }
        Harness(entry("Unity", unity))
        assertEquals(listOf(false, true), privacy())
        UnityAds.initialized = false
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("U_gdpr", "1"); putString("U_ccpa", "1") }
        Harness(entry("Unity", unity))
        assertEquals(listOf(true, false), privacy())
    }

    @Test
    fun bannerSizeChoice() {
        fun loadedAt(size: AdSize): String = Harness(entry("Unity", unity)).run {
            banner.size = size
            load(AdType.Banner)
            val view = (status(AdType.Banner) as MediationBannerAgent).getView() as BannerView?
            view?.run { "${this.size.width}x${this.size.height}" } ?: status(AdType.Banner).getError()
        }
        assertEquals("320x50", loadedAt(AdSize.BANNER))
        assertEquals("728x90", loadedAt(AdSize.LEADERBOARD))
        assertEquals("320x50", loadedAt(AdSize(700, 250)))
        assertEquals("Not supported size 300x250", loadedAt(AdSize.MEDIUM_RECTANGLE))
    }
}
