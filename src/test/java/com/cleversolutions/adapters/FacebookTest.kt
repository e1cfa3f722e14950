/*
 * Robolectric tests of the Audience Network adapter through the Harness and a fake SDK that
 * records the placement ids it was asked for. They cover fallback after no fill, the mapping of
 * CCPA and audience settings onto the static AdSettings fields, banner height choice, and the
 * messages and delays for each error. The After hook resets the fake SDK and those static fields
 * so each test starts from defaults.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.entry
import com.cleversolutions.ads.failure
import com.cleversolutions.ads.resetSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val facebook = "com.cleversolutions.adapters.audiencenet.FacebookAdapter"

    @After
    fun reset() {
        resetSettings()
        AudienceNetworkAds.noFill.clear()
        AudienceNetworkAds.initialized = false
        AdSettings.testMode = false
        AdSettings.mixedAudience = false
        AdSettings.dataProcessingOptions = null
    }

    private fun view(h: Harness, index: Int = 0) = h.bannerView(index) as AdView?

    @Test
    fun loadsAndShowsEachFormatAfterNoFill() {
        // Placement "none" always reports no fill, so the first entry fails each format and the
        // Second entry serves them.
        AudienceNetworkAds.noFill += "none"
        fun ids(b: String, i: String, r: String) =
            """{"banner_PlacementID": "$b", "inter_PlacementID": "$i", "reward_PlacementID": "$r"}"""
        val h = Harness(entry("Facebook", facebook, ids("none", "none", "none")),
            entry("Second", facebook, ids("b", "i", "r")), demo = false)
        h.load(AdType.Banner)
        view(h, 1)!!.let { it.listener.onAdClicked(it) }
        h.loadAndShowFullscreen()
        assertEquals(listOf("loaded Banner", "shown Second", "clicked", "loaded Interstitial", "shown Second", "closed",
            "loaded Rewarded", "shown Second", "complete", "closed"), h.events)
        // The sorted list holds "none" only once, next to the Second entry's three placement ids.
        assertEquals(listOf("b", "i", "none", "r"), AudienceNetworkAds.placementIds.sorted())
    }

    @Test
    fun privacyFromSettings() {
        fun flags(ccpa: Int, audience: Int): List<Any?> {
            // reset is called per step for the same reason as in the other privacy tests: the
            // After hook runs only once per test.
            reset()
            CAS.getSettings().apply { ccpaStatus = ccpa; taggedAudience = audience }
            Harness(entry("Facebook", facebook))
            return listOf(AdSettings.dataProcessingOptions?.toList(), AdSettings.mixedAudience, AdSettings.testMode)
        }
        // CCPA 1 gives the LDU option and audience 1 gives mixed audience; CCPA 2 gives an empty
        // option list and CCPA 0 leaves it null. Test mode is on in all three cases.
        assertEquals(listOf(listOf("LDU"), true, true), flags(1, 1))
        assertEquals(listOf(emptyList<String>(), false, true), flags(2, 2))
        assertEquals(listOf(null, false, true), flags(0, 0))
    }

    @Test
    fun bannerTakesLargestFittingHeight() {
        // Only the height is compared: 320x250 gives 250, 728x90 gives 90, and 320x40 fails.
        val chosen = listOf(AdSize(320, 250), AdSize(728, 90), AdSize(320, 40)).map { size ->
            val h = Harness(entry("Facebook", facebook)).loadBanner(size)
            view(h)?.adSize?.height ?: h.events.single()
        }
        assertEquals(listOf(250, 90, "failed Banner: Not supported size 320x40"), chosen)
    }

    @Test
    fun errorsMapToMessagesAndDelays() {
        val h = Harness(entry("Facebook", facebook))
        val results = listOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded).flatMap { type ->
            val agent = h.status(type) as MediationAgent
            // Each agent first gets a no-fill error and then null; every format must give "No fill
            // Code 1001" with 180 and "Error is NULL" with 10.
            listOf(AdError(AdError.NO_FILL_ERROR_CODE, "No fill"), null).map {
                (agent as AdListener).onError(null, it)
                failure(agent)
            }
        }
        assertEquals(List(3) { listOf("No fill Code 1001 180", "Error is NULL 10") }.flatten(), results)
    }
}
