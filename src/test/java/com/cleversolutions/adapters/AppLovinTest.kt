package com.cleversolutions.adapters

import android.os.Bundle
import android.os.SystemClock
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinErrorCodes.*
import com.applovin.sdk.AppLovinPrivacySettings.*
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.entry
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {
    private val appLovin = "com.cleversolutions.adapters.applovin.AppLovinAdapter"

    @After
    fun reset() {
        CAS.getSettings().apply { userConsent = 0; ccpaStatus = 0; taggedAudience = 0 }
        AppLovinSdk.noFill.clear()
        hasUserConsent = null
        doNotSell = null
        isAgeRestrictedUser = null
    }

    private fun view(h: Harness) =
        (h.manager.getMediationStatus(AdType.Banner).last() as MediationBannerAgent).getView() as AppLovinAdView?

    @Test
    fun loadsAndShowsEachFormatAfterNoFill() {
        AppLovinSdk.noFill += listOf("b1", "i1", "r1")
        val zones = """{"SDK_KEY": "key", "banner_zoneID": "b1", "inter_zoneID": "i1", "reward_zoneID": "r1"}"""
        val h = Harness(entry("AppLovin", appLovin, zones), entry("BySize", appLovin), demo = false)
        h.load(AdType.Banner)
        view(h)!!.clickListener.adClicked(null)
        for (type in listOf(AdType.Interstitial, AdType.Rewarded)) h.load(type).also { h.show(type) }
        assertEquals(listOf("loaded Banner", "shown BySize", "clicked", "loaded Interstitial", "shown BySize", "closed",
            "loaded Rewarded", "shown BySize", "complete", "closed"), h.events)
        assertEquals("key", AppLovinSdk.lastInstance.sdkKey)
        assertEquals("No Fill", h.status(AdType.Rewarded).getError())
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        fun flags(consent: Int, ccpa: Int, audience: Int, vararg meta: Pair<String, String>): List<Boolean?> {
            reset()
            CAS.getSettings().apply { userConsent = consent; ccpaStatus = ccpa; taggedAudience = audience }
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
                Bundle().apply { meta.forEach { putString(it.first, it.second) } }
            Harness(entry("AppLovin", appLovin))
            return listOf(hasUserConsent, doNotSell, isAgeRestrictedUser)
        }
        assertEquals(listOf(true, true, true), flags(1, 1, 1))
        assertEquals(listOf(false, false, false), flags(2, 2, 2))
        assertEquals(listOf(null, null, null), flags(0, 0, 0))
        assertEquals(listOf(false, false, null), flags(1, 1, 0, "AL_gdpr" to "0", "AL_ccpa" to "0", "AL_max" to "1"))
        assertEquals("max", AppLovinSdk.lastInstance.mediationProvider)
    }

    @Test
    fun bannerTakesLargestFittingSize() {
        val chosen = listOf(AdSize(728, 250), AdSize(300, 250)).map { size ->
            val h = Harness(entry("AppLovin", appLovin)).apply { banner.size = size; load(AdType.Banner) }
            view(h)?.adSize ?: h.events.single()
        }
        assertEquals(listOf(AppLovinAdSize.LEADER, "failed Banner: Not supported size 300x250"), chosen)
    }

    @Test
    fun errorCodesMapToMessagesAndDelays() {
        val agent = Harness(entry("AppLovin", appLovin)).status(AdType.Interstitial) as MediationAgent
        val results = listOf(NO_FILL, FETCH_AD_TIMEOUT, INVALID_ZONE, SDK_DISABLED, NO_NETWORK, INVALID_URL,
            INVALID_RESPONSE, 7).map {
            (agent as AppLovinAdLoadListener).failedToReceiveAd(it)
            "${agent.getError()} ${(agent.retryAt - SystemClock.uptimeMillis()) / 1000}"
        }
        assertEquals(listOf("No Fill 60", "Fetch ad timeout 10", "Invalid Zone 120", "SDK Disabled 120", "No net 10",
            "Invalid URL 120", "Invalid response or wrong OS 120", "UNSPECIFIED_ERROR 7 10"), results)
    }
}
