/*
 * Runs MediationManager, MediationInfo and MediationBannerAgent under Robolectric, using the
 * shared helpers: entry() builds waterfall entries, Harness wraps a manager and banner in an
 * activity, and idle() drains the CASHandler and main loopers. The tests check four things: the
 * status each agent reports after initialization, how a failed agent's retry delay changes the
 * order in which agents are asked to load, how settings fall back between the demo, stored and
 * release values, and which candidate size a banner agent picks for its requested size.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.graphics.Point
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Harness
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.entry
import com.cleversolutions.ads.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationCoreTest {
    /**
     * Waterfall entries shared by the tests below; Kidoz and Yandex get the empty settings object
     * "{}", while Unity gets a GameID.
     */
    private val kidoz = entry("Kidoz", "com.cleversolutions.adapters.kidoz.KidozAdapter")
    private val yandex = entry("Yandex", "com.cleversolutions.adapters.yandex.YandexAdapter")
    private val unity = entry("Unity", "com.cleversolutions.adapters.unity.UnityAdapter", """{"GameID": "1"}""")

    @Test
    fun initResultReachesAgentsStatus() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The manager is created with demo set to false, so each adapter reads the settings from
        // its entry, and those are empty for both Kidoz and Yandex.
        val manager = MediationManager(activity, false, """{"networks": [$kidoz, $yandex]}""")
        // Statuses are read only after both loopers have drained, so that any initialization work
        // posted to them has run.
        idle()
        // Agent indexes follow the order of the entries in the networks array, so index 0 is Kidoz
        // and index 1 is Yandex.
        val kidozAgent = manager.getMediationStatus(AdType.Rewarded)[0]!!
        val yandexAgent = manager.getMediationStatus(AdType.Rewarded)[1]!!
        assertEquals("Init failed", kidozAgent.getStatus())
        assertEquals("App ID or Token Not Found", kidozAgent.getError())
        assertEquals("Awake", yandexAgent.getStatus())
    }

    @Test
    fun failedAgentStaysOutOfTheOrderUntilItsDelayPasses() {
        // Outside demo mode Yandex's interstitial has an empty block id: no fill, retried after 10 s.
        val h = Harness(yandex, unity, demo = false)
        // Records each agent's identifier when it reports "Loading", which gives the order in
        // which agents were asked to load.
        val asked = ArrayList<String>()
        h.manager.onStatusChanged.add(object : AdStatusListener {
            override fun onAdStatusChanged(status: AdStatusHandler) {
                if (status.getStatus() == "Loading") asked += status.getIdentifier()
            }
        })
        // First load: Yandex is asked first, fails with No Fill, and then Unity is asked and
        // loads.
        h.load(AdType.Interstitial)
        assertEquals("No Fill", h.status(AdType.Interstitial, 0).getError())
        // Showing the interstitial uses up Unity's ad, so the next load has to ask again.
        h.show(AdType.Interstitial)
        // Yandex is still inside its retry delay, so only Unity is asked, which adds a single
        // "Unity" to the list.
        h.load(AdType.Interstitial)
        assertEquals(listOf("Yandex", "Unity", "Unity"), asked)
        h.show(AdType.Interstitial)
        // Moves the clock 11 s forward, past Yandex's delay, so that Yandex takes its place in the
        // order again.
        idle(11)
        h.load(AdType.Interstitial)
        assertEquals(listOf("Yandex", "Unity", "Unity", "Yandex", "Unity"), asked)
        // There were three successful loads, and each one reached the app once as "loaded
        // Interstitial"; Yandex's failures add no such event.
        assertEquals(3, h.events.count { it == "loaded Interstitial" })
    }

    @Test
    fun settingsFallBackFromDemoToValueToRelease() {
        // With the demo flag set, the debug default wins even though "id" and "n" are stored.
        val demo = MediationInfo("A", 0, """{"id": "set", "n": 7}""", true)
        assertEquals("debug", demo.getString("id", "debug", "release"))
        assertEquals(1, demo.getInt("n", 1, 2))
        // Outside demo mode the stored value wins; an empty or missing value falls back to the
        // release default, and to the debug default when the release default is absent or null.
        val live = MediationInfo("A", 0, """{"id": "set", "empty": "", "n": 7}""", false)
        assertEquals("set", live.getString("id", "debug", "release"))
        assertEquals("release", live.getString("empty", "debug", "release"))
        assertEquals("debug", live.getString("missing", "debug"))
        assertEquals(7, live.getInt("n", 1, 2))
        assertEquals(2, live.getInt("missing", 1, 2))
        assertEquals(1, live.getInt("missing", 1, null))
    }

    @Test
    fun findClosestSizeTakesTheLargestThatFits() {
        // Built only for what its construction sets up; the instance itself is never used.
        Harness()
        val agent = object : MediationBannerAgent() {}
        // The candidates by index are 0 = 320x50, 1 = 728x90 and 2 = 300x250.
        val sizes = arrayOf(Point(320, 50), Point(728, 90), Point(300, 250))
        agent.size = AdSize.LEADERBOARD
        // Both 320x50 and 728x90 fit inside 728x90, and the larger one, index 1, is chosen and
        // also becomes loadedSize.
        assertEquals(1, agent.findClosestSize(sizes))
        assertEquals(AdSize(728, 90), agent.loadedSize)
        agent.size = AdSize.MEDIUM_RECTANGLE
        assertEquals(2, agent.findClosestSize(sizes))
        // 300x40 holds no candidate: 320x50 is too wide and the other two are too tall, so the
        // result is -1 and loadedSizeIndex becomes -1 as well.
        agent.size = AdSize(300, 40)
        assertEquals(-1, agent.findClosestSize(sizes))
        assertEquals(-1, agent.loadedSizeIndex)
    }
}
