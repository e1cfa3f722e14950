/*
 * Robolectric tests of the AdMob adapter, run through the Harness against a fake MobileAds SDK
 * that records its last requests and its request configuration. They check the event order for
 * each format, app open loading and showing, how privacy settings and metadata become request
 * extras and shared preferences, the mapping of banner sizes, and how no-fill results and error
 * codes turn into agent errors. The After hook clears the static no-fill set and restores a
 * default RequestConfiguration between tests.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.*
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.*
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobTest {
    private val adMob = "com.cleversolutions.adapters.admob.AdMobNetworkAdapter"

    /**
     * A non-nullable cast, so a test fails at once if no AdView exists.
     */
    private fun adView(h: Harness) = h.bannerView() as AdView

    @After
    fun reset() {
        resetSettings()
        MobileAds.noFill.clear()
        MobileAds.requestConfiguration = RequestConfiguration()
    }

    @Test
    fun loadsAndShowsEachFormat() {
        val h = Harness(entry("AdMob", adMob))
        h.load(AdType.Banner)
        // AdMob's rewarded ad reports complete before closed, the reverse of the AdColony order.
        h.loadAndShowFullscreen()
        assertEquals(
            listOf(
                "loaded Banner", "shown AdMob", "loaded Interstitial", "shown AdMob", "closed",
                "loaded Rewarded", "shown AdMob", "complete", "closed"
            ), h.events
        )
        // The loaded view must be attached directly to the harness banner container.
        assertEquals(h.banner, h.bannerView()!!.parent)
    }

    @Test
    fun appOpenAdLoadsAndShows() {
        val h = Harness(entry("AdMob", adMob))
        val listener = object : LoadAdCallback {
            override fun onAdLoaded() { h.events += "app open loaded" }
            override fun onAdFailedToLoad(error: AdError) { h.events += "app open failed: ${error.code} ${error.message}" }
        }
        val ad = CASAppOpen(h.manager, "ca-app-pub-3940256099942544/3419835294")
        // Showing before any load yields the "show failed: Not ready" event first.
        ad.show(h.activity, h)
        // The settings are changed before loadAd so that the request picks them up: consent 2
        // gives npa "1" and CCPA 1 gives rdp 1.
        CAS.getSettings().run { userConsent = 2; ccpaStatus = 1 }
        // Passing true is expected to request the landscape orientation.
        ad.loadAd(h.activity, true, listener)
        idle()
        val extras = AppOpenAd.lastRequest.networkExtras[AdMobAdapter::class.java]!!
        assertEquals(
            listOf(true, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, "1", 1),
            listOf(ad.isAdAvailable(), AppOpenAd.lastOrientation, extras.get("npa"), extras.get("rdp"))
        )
        ad.show(h.activity, h)
        // A second ad with an empty unit id fails with code 3 "No fill."; the final check also
        // expects the first ad to be unavailable once it has been shown.
        CASAppOpen(h.manager, "").loadAd(h.activity, false, listener)
        idle()
        val events = listOf("show failed: Not ready", "app open loaded", "shown ", "closed", "app open failed: 3 No fill.")
        assertEquals(events + false, h.events + ad.isAdAvailable())
    }

    @Test
    fun privacyFromMetaDataOverSettings() {
        fun privacy(consent: Int, ccpa: Int, meta: Pair<String, String>? = null): List<Any?> {
            CAS.getSettings().run { userConsent = consent; ccpaStatus = ccpa }
            if (meta != null) setMetaData("AM_gdpr" to meta.first, "AM_ccpa" to meta.second)
            // Each call loads an interstitial on a fresh harness and reads both the request extras
            // and the activity's preferences.
            val prefs = Harness(entry("AdMob", adMob)).apply { load(AdType.Interstitial) }.activity.getPreferences(0).all
            val extras = InterstitialAd.lastRequest.networkExtras[AdMobAdapter::class.java]!!
            return listOf(extras.get("npa"), extras.get("rdp"), prefs["gad_rdp"], prefs["IABUSPrivacy_String"])
        }
        CAS.getSettings().run { taggedAudience = 1; testDeviceIDs.add("T") }
        // Consent 2 with CCPA 1 gives npa "1", rdp 1, gad_rdp 1 and "1NY-"; consent 1 with CCPA 2
        // sets no extras and "1NN-". The AM_ metadata overrides the settings in both directions,
        // although the US privacy string stays "1NN-" in both metadata cases.
        assertEquals(
            listOf(listOf("1", 1, 1, "1NY-"), listOf(null, null, null, "1NN-"), listOf(null, null, null, "1NN-"), listOf("1", 1, 1, "1NN-")),
            listOf(privacy(2, 1), privacy(1, 2), privacy(2, 1, "1" to "0"), privacy(1, 2, "0" to "1"))
        )
        // taggedAudience 1 sets both the child-directed tag and the under-age tag to 1, and test
        // device id T is passed through.
        val config = MobileAds.requestConfiguration.run { listOf(tagForChildDirectedTreatment, tagForUnderAgeOfConsent, testDeviceIds) }
        assertEquals(listOf(1, 1, listOf("T")), config)
    }

    @Test
    fun bannerSizes() {
        val h = Harness(entry("AdMob", adMob))
        val sizes = listOf(AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE, AdSize(400, 60, true), AdSize(200, 40), AdSize.BANNER)
        // Sizes map to 728x90, 300x250, 400x50, and 320x50 for both 200x40 and the standard
        // banner.
        val got = sizes.map { h.loadBanner(it); adView(h).adSize.run { "${width}x$height" } }
        assertEquals(listOf("728x90", "300x250", "400x50", "320x50", "320x50"), got)
        // Each reload replaces the view, so after five loads the container still holds one child.
        assertEquals(1, h.banner.childCount)
    }

    @Test
    fun noFillMovesOnAndErrorCodesMapToMessages() {
        MobileAds.noFill.add("none")
        // A1 uses the no-fill unit for interstitial and rewarded, so those formats load from A2
        // while A1 still serves the banner.
        val h = Harness(entry("A1", adMob, """{"inter_AdUnit": "none", "reward_AdUnit": "none"}"""), entry("A2", adMob), demo = false)
        for (type in listOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded)) h.load(type)
        adView(h).adListener.onAdClicked()
        assertEquals(listOf("loaded Banner", "shown A1", "loaded Interstitial", "loaded Rewarded", "clicked"), h.events)
        // Feeding failures to the banner listener: code 3 gives "No Fill", code 0 gives its own
        // message, and null gives "Unknown error".
        val banner = listOf(LoadAdError(3, "No fill."), LoadAdError(0, "Internal error"), null).map {
            adView(h).adListener.onAdFailedToLoad(it)
            h.status(AdType.Banner).getError()
        }
        val fullscreen = listOf(AdType.Interstitial, AdType.Rewarded).map { h.status(it).getError() }
        assertEquals(listOf("No Fill", "No Fill", "No Fill", "Internal error", "Unknown error"), fullscreen + banner)
    }
}
