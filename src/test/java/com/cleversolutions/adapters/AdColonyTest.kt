/*
 * Robolectric tests of the AdColony adapter, driven through the Harness, which builds a mediation
 * manager from entries and records ad events as strings in its events list. Each test loads or
 * shows ads, fires the fake SDK's listeners directly, and then checks three things: the event
 * order, the values the adapter handed to AdColony, and the error text each agent reports. The
 * After hook clears the shared settings and the fake SDK's no-fill and zone tables, which are
 * static, so one test's setup does not leak into the next.
 */
package com.cleversolutions.adapters

import android.os.SystemClock
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.entry
import com.cleversolutions.ads.idle
import com.cleversolutions.ads.resetSettings
import com.cleversolutions.ads.setMetaData
import com.cleversolutions.ads.mediation.MediationAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdColonyTest {
    private val adColony = "com.cleversolutions.adapters.adcolony.AdColonyAdapter"

    @After
    fun reset() {
        resetSettings()
        AdColony.noFill.clear()
        AdColony.zones.clear()
    }

    /**
     * The nullable cast lets callers fall back to the recorded events when no banner view was
     * created for that entry.
     */
    private fun view(h: Harness, index: Int = 0) = h.bannerView(index) as AdColonyAdView?

    @Test
    fun biddingBridgesLoadAndShowAfterNoFill() {
        // Every id listed here makes the fake SDK report no fill, so the first entry fails each
        // format and the Bidding entry must serve all three, as the "shown Bidding" events expect.
        AdColony.noFill += listOf("b1", "vz06e8c32a037749699e7050", "vza0ac73b22a1c2e3f9011ee")
        val h = Harness(
            entry("AdColony", adColony, """{"appId": "app1", "banner_Id": "b1"}"""),
            entry("Bidding", adColony, "{}", """, "bidding": {"Interstitial": {"zoneId": "i2"},
                "Rewarded": {"zoneId": "r2"}}"""),
            demo = false
        )
        h.load(AdType.Banner)
        // Index 1 is the bidding entry's banner view; firing both the click and the
        // left-application callbacks must leave just one "clicked" event.
        view(h, 1)!!.let { v -> v.listener.run { onClicked(v); onLeftApplication(v) } }
        h.loadAndShowFullscreen()
        assertEquals(listOf("loaded Banner", "shown Bidding", "clicked", "loaded Interstitial", "shown Bidding", "closed",
            "loaded Rewarded", "shown Bidding", "closed", "complete"), h.events)
        // Only the first entry's app id and banner zone reach AdColony's configuration; the
        // bidding zones i2 and r2 are not in zoneIds.
        assertEquals(listOf("app1", "b1"), listOf(AdColony.appId) + AdColony.zoneIds)
        // The rewarded status still carries "No Fill" even though the rewarded ad was shown by the
        // bidding entry.
        assertEquals("No Fill", h.status(AdType.Rewarded).getError())
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        // Each call sets consent, CCPA and audience, applies metadata, and starts a fresh harness
        // so the adapter reads them again; it returns the consent strings and the
        // required-framework flags the adapter set.
        fun options(consent: Int, ccpa: Int, audience: Int, vararg meta: Pair<String, String>): List<Map<*, *>> {
            CAS.getSettings().apply { userConsent = consent; ccpaStatus = ccpa; taggedAudience = audience }
            setMetaData(*meta)
            Harness(entry("AdColony", adColony))
            return AdColony.appOptions.run { listOf(privacyConsentStrings, privacyFrameworkRequired) }
        }
        val all = mapOf("GDPR" to true, "CCPA" to true, "COPPA" to true)
        // Consent 1, CCPA 2 and audience 1 give GDPR "1", CCPA "1" and all three frameworks
        // required; consent 2, CCPA 0 and audience 2 give GDPR "0", no CCPA string and COPPA
        // false.
        assertEquals(listOf(mapOf("GDPR" to "1", "CCPA" to "1"), all), options(1, 2, 1))
        assertEquals(listOf(mapOf("GDPR" to "0"), mapOf("GDPR" to true, "COPPA" to false)), options(2, 0, 2))
        // The AC_ metadata takes precedence over the settings: with consent 1, AC_gdpr "0" yields
        // GDPR "0".
        val fromMeta = options(1, 1, 1, "AC_gdpr" to "0", "AC_ccpa" to "0")
        assertEquals(listOf(mapOf("GDPR" to "0", "CCPA" to "1"), all), fromMeta)
    }

    @Test
    fun bannerTakesLargestFittingSize() {
        // The first three sizes map to leaderboard, medium rectangle and skyscraper; 100x40 fits
        // none of them, so no view exists and the only event is the failure.
        val sizes = listOf(AdSize(728, 90), AdSize(728, 250), AdSize(200, 600), AdSize(100, 40))
        val chosen = sizes.map { size ->
            val h = Harness(entry("AdColony", adColony)).loadBanner(size)
            view(h)?.adSize ?: h.events.single()
        }
        assertEquals(listOf(AdColonyAdSize.LEADERBOARD, AdColonyAdSize.MEDIUM_RECTANGLE, AdColonyAdSize.SKYSCRAPER,
            "failed Banner: Not supported size 100x40"), chosen)
    }

    @Test
    fun zoneRules() {
        val h = Harness(entry("AdColony", adColony))
        h.load(AdType.Banner)
        // A no-fill callback for a zone other than the banner's is ignored, so the banner status
        // stays Loaded.
        view(h)!!.listener.onRequestNotFilled(AdColonyZone("other", false))
        h.load(AdType.Rewarded)
        h.manager.showRewardedAd(h.activity, h)
        AdColony.rewardListener.onReward(AdColonyReward("other", true))
        // idle() drains the queued work so that the close and reward events are recorded before
        // the comparison.
        idle()
        assertEquals(listOf("loaded Banner", "shown AdColony", "loaded Rewarded", "shown AdColony", "closed", "complete"),
            h.events)
        assertEquals("Loaded", h.status(AdType.Banner).getStatus())
        val zone = "vza0ac73b22a1c2e3f9011ee"
        // Registering the rewarded zone as a non-rewarded zone (second argument false) makes the
        // next rewarded load fail with the zone error.
        AdColony.zones[zone] = AdColonyZone(zone, false)
        h.load(AdType.Rewarded)
        val agent = h.status(AdType.Rewarded) as MediationAgent
        assertEquals("Zone used for rewarded video is not a rewarded video zone", agent.getError())
        // The retry is scheduled exactly 600,000 ms ahead; the equality holds only because the
        // test clock does not move between the load and this read.
        assertEquals(600_000L, agent.retryAt - SystemClock.uptimeMillis())
    }
}
