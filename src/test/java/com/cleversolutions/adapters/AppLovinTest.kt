/*
 * Robolectric tests of the AppLovin adapter through the Harness and a fake AppLovinSdk. They cover
 * fallback after no fill, the mapping of CAS settings and AL_ metadata onto the static privacy
 * flags, banner size choice, and the message and delay derived from each load error code. The
 * After hook clears the no-fill set and resets the three privacy flags to null, which stands for
 * unset.
 */
package com.cleversolutions.adapters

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
import com.cleversolutions.ads.failure
import com.cleversolutions.ads.resetSettings
import com.cleversolutions.ads.setMetaData
import com.cleversolutions.ads.mediation.MediationAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {
    private val appLovin = "com.cleversolutions.adapters.applovin.AppLovinAdapter"

    @After
    fun reset() {
        resetSettings()
        AppLovinSdk.noFill.clear()
        hasUserConsent = null
        doNotSell = null
        isAgeRestrictedUser = null
    }

    private fun view(h: Harness, index: Int = 0) = h.bannerView(index) as AppLovinAdView?

    @Test
    fun loadsAndShowsEachFormatAfterNoFill() {
        // These three zones make the first entry fail every format, so the BySize entry, which has
        // no zone ids, must serve each one.
        AppLovinSdk.noFill += listOf("b1", "i1", "r1")
        val zones = """{"SDK_KEY": "key", "banner_zoneID": "b1", "inter_zoneID": "i1", "reward_zoneID": "r1"}"""
        val h = Harness(entry("AppLovin", appLovin, zones), entry("BySize", appLovin), demo = false)
        h.load(AdType.Banner)
        view(h, 1)!!.clickListener.adClicked(null)
        h.loadAndShowFullscreen()
        assertEquals(listOf("loaded Banner", "shown BySize", "clicked", "loaded Interstitial", "shown BySize", "closed",
            "loaded Rewarded", "shown BySize", "complete", "closed"), h.events)
        // The SDK key is taken from the first entry's settings.
        assertEquals("key", AppLovinSdk.lastInstance.sdkKey)
        assertEquals("No Fill", h.status(AdType.Rewarded).getError())
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        fun flags(consent: Int, ccpa: Int, audience: Int, vararg meta: Pair<String, String>): List<Boolean?> {
            // reset is called on every step because the After hook runs only once, after the whole
            // test; without it flags(0, 0, 0) would see the values left by earlier calls.
            reset()
            CAS.getSettings().apply { userConsent = consent; ccpaStatus = ccpa; taggedAudience = audience }
            setMetaData(*meta)
            Harness(entry("AppLovin", appLovin))
            return listOf(hasUserConsent, doNotSell, isAgeRestrictedUser)
        }
        // A setting of 1 gives true, 2 gives false, and 0 leaves the flag null.
        assertEquals(listOf(true, true, true), flags(1, 1, 1))
        assertEquals(listOf(false, false, false), flags(2, 2, 2))
        assertEquals(listOf(null, null, null), flags(0, 0, 0))
        // AL_gdpr and AL_ccpa "0" override settings of 1 to false, while audience 0 leaves the age
        // flag null; AL_max "1" sets the mediation provider to "max".
        assertEquals(listOf(false, false, null), flags(1, 1, 0, "AL_gdpr" to "0", "AL_ccpa" to "0", "AL_max" to "1"))
        assertEquals("max", AppLovinSdk.lastInstance.mediationProvider)
    }

    @Test
    fun bannerTakesLargestFittingSize() {
        val chosen = listOf(AdSize(728, 250), AdSize(300, 250)).map { size ->
            val h = Harness(entry("AppLovin", appLovin)).loadBanner(size)
            view(h)?.adSize ?: h.events.single()
        }
        // 728x250 fits only the leaderboard; 300x250 fits no AppLovin size and fails.
        assertEquals(listOf(AppLovinAdSize.LEADER, "failed Banner: Not supported size 300x250"), chosen)
    }

    @Test
    fun errorCodesMapToMessagesAndDelays() {
        val agent = Harness(entry("AppLovin", appLovin)).status(AdType.Interstitial) as MediationAgent
        // Each code is fed to the agent's load listener, and failure renders the resulting message
        // with its delay: no fill 60, timeout and no network 10, zone, disabled, URL and response
        // errors 120, and unknown code 7 becomes "UNSPECIFIED_ERROR 7" with 10.
        val results = listOf(NO_FILL, FETCH_AD_TIMEOUT, INVALID_ZONE, SDK_DISABLED, NO_NETWORK, INVALID_URL,
            INVALID_RESPONSE, 7).map {
            (agent as AppLovinAdLoadListener).failedToReceiveAd(it)
            failure(agent)
        }
        assertEquals(listOf("No Fill 60", "Fetch ad timeout 10", "Invalid Zone 120", "SDK Disabled 120", "No net 10",
            "Invalid URL 120", "Invalid response or wrong OS 120", "UNSPECIFIED_ERROR 7 10"), results)
    }
}
