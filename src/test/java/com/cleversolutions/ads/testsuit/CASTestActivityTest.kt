/*
 * Drives CASTestActivity the way a person would, through its four ViewPager tabs: General, Banner,
 * Interstitial and Rewarded. The tab() helper switches page and finds that page's fragment,
 * click() presses a view, and rows() and lastInfo() read back what the page shows. Each of these
 * helpers advances the loopers by 1 s so that posted callbacks, toasts and dialogs have happened
 * before the asserts run. Settings, SDK flags and the activity's static manager and banner persist
 * beyond a single test, so reset() puts them back after every test.
 */
package com.cleversolutions.ads.testsuit

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.idle
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.google.android.gms.ads.MobileAds
import com.unity3d.ads.UnityAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.yandex.mobile.ads.common.MobileAds as YandexAds

/** The test-suite screen as a person uses it; tall so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h4000dp")
class CASTestActivityTest {
    /**
     * JUnit 4 creates a new instance for every test, so each test gets a fresh activity, idled
     * until its startup work has run.
     */
    private val activity = Robolectric.buildActivity(CASTestActivity::class.java).setup().get().also { idle() }
    private val pager = activity.findViewById<ViewPager>(R.id.pager)

    @After
    fun reset() {
        // The General tab's switches write these global settings and SDK flags; setting them back
        // to false keeps one test's toggles from leaking into the next.
        CAS.getSettings().mutedAdSounds = false
        CAS.getSettings().debugMode = false
        MobileAds.appMuted = false
        UnityAds.debugMode = false
        YandexAds.loggingEnabled = false
        // Clears the activity's static manager and banner, so the next test does not find the
        // previous activity's objects there.
        CASTestActivity.manager = null
        CASTestActivity.banner = null
    }

    private fun tab(position: Int): View {
        // Switches pages without smooth scrolling, then idles 1 s so the pager's fragment
        // transactions complete.
        pager.setCurrentItem(position, false)
        idle(1)
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<item id>", and
        // here the item id is the position.
        val tag = "android:switcher:${R.id.pager}:$position"
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    private fun click(page: View, id: Int) {
        page.findViewById<View>(id).performClick()
        idle(1)
    }

    /**
     * Reads only the rows the RecyclerView has actually laid out, not the adapter's full item
     * count.
     */
    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.content).text.toString() }
    }

    private fun lastInfo(page: View) = page.findViewById<TextView>(R.id.lastActiveInfo).text.toString()

    @Test
    fun opensWithFourTitledTabs() {
        // The PagerTabStrip is the pager's first child, and its child 1 is the centre title, which
        // follows the current item after each tab() call.
        val strip = pager.getChildAt(0) as PagerTabStrip
        val titles = (0 until pager.adapter!!.count).map { tab(it); (strip.getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("General", "Banner", "Interstitial", "Rewarded"), titles)
        assertTrue(tab(0).findViewById<View>(R.id.mutedAdSounds) != null)
        // The Rewarded tab shows this text before any ad of that type has been shown.
        assertEquals("Last information not found", lastInfo(tab(3)))
    }

    @Test
    fun listsTheTwelveNetworksWithStatusVersionAndError() {
        val page = tab(2)
        val rows = rows(page)
        // Each row reads "<n>. <name>: <status>(<version>)", with "[<error>]" appended when there
        // is one; for example "1. AdMob: Awake(20.0.0)" loses its "1. " prefix and is cut at ':'
        // to give "AdMob".
        assertEquals(
            listOf("AdMob", "AdColony", "AppLovin", "Facebook", "SuperAwesome", "IronSource", "Kidoz", "MoPub",
                "myTarget", "Unity", "Vungle", "Yandex"),
            rows.mapIndexed { i, row -> row.removePrefix("${i + 1}. ").substringBefore(':') }
        )
        assertEquals("1. AdMob: Awake(20.0.0)", rows[0])
        assertEquals("8. MoPub: Init failed(5.16.4)[Not allowed to tagged for children apps]", rows[7])
        val firstRow = page.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        // A row's description shows its network's settings, here including the "inter_AdUnit" key.
        assertTrue(firstRow.findViewById<TextView>(R.id.description).text.contains("\"inter_AdUnit\""))
    }

    @Test
    fun loadsAndShowsInterstitialAndRewarded() {
        // Pages 2 and 3 are the Interstitial and Rewarded tabs; each toast text starts with the
        // type's name, as in "Interstitial Loaded".
        for ((position, type) in listOf(2 to AdType.Interstitial, 3 to AdType.Rewarded)) {
            val page = tab(position)
            click(page, R.id.loadAction)
            assertTrue(ShadowToast.showedToast("${type.name} Loaded"))
            // After a successful load the AdMob row changes from Awake to Loaded.
            assertEquals("1. AdMob: Loaded(20.0.0)", rows(page)[0])
            click(page, R.id.showAction)
            assertTrue(ShadowToast.showedToast("${type.name} Ad shown"))
            assertTrue(ShadowToast.showedToast("${type.name} Ad closed"))
            assertEquals("Last: AdMob", lastInfo(page))
        }
        // After both runs, the only dialog is the reward message from the rewarded show; the
        // interstitial opened none, which is why exactly one dialog was shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("You have been rewarded", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun bannerLoadsShowsAndHides() {
        val page = tab(1)
        val banner = CASTestActivity.banner!!
        // The hide button is already visible before any banner has been loaded.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.hideAction).visibility)
        click(page, R.id.loadAction)
        assertTrue(ShadowToast.showedToast("Banner Loaded"))
        val agent = CASTestActivity.manager!!.getMediationStatus(AdType.Banner)[0] as MediationBannerAgent
        // Once loaded, the agent's view is placed inside the activity's banner, but the banner
        // stays GONE until Show is pressed.
        assertEquals(banner, agent.getView()!!.parent)
        assertEquals(View.GONE, banner.visibility)
        click(page, R.id.showAction)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Last: AdMob", lastInfo(page))
        click(page, R.id.hideAction)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun enabledSwitchTurnsATypeOffAndOn() {
        val page = tab(2)
        val enabled = page.findViewById<SwitchCompat>(R.id.managerEnabled)
        assertTrue(enabled.isChecked)
        // Clicking the switch turns it off and disables the Interstitial type in the manager, so
        // the next load fails at once with "Manager is disabled".
        click(page, R.id.managerEnabled)
        assertFalse(CASTestActivity.manager!!.isEnabled(AdType.Interstitial))
        click(page, R.id.loadAction)
        assertEquals("Interstitial Load Failed: Manager is disabled", ShadowToast.getTextOfLatestToast())
        // Switching it back on lets the same load button succeed again.
        click(page, R.id.managerEnabled)
        click(page, R.id.loadAction)
        assertEquals("Interstitial Loaded", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clickingARowIgnoresItsNetwork() {
        val page = tab(2)
        // Clicking the first row marks AdMob as Ignored, so the next load skips it and AdColony in
        // row 2 gets the ad.
        page.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        idle(1)
        click(page, R.id.loadAction)
        assertEquals(listOf("1. AdMob: Ignored(20.0.0)", "2. AdColony: Loaded(4.5.0)"), rows(page).take(2))
        val adColony = CASTestActivity.manager!!.getMediationStatus(AdType.Interstitial)[1]!!
        // AdColony's interstitial agent here is of class BiddingAgent, and the show that follows
        // reports AdColony as the last network shown.
        assertEquals("BiddingAgent", adColony.javaClass.simpleName)
        click(page, R.id.showAction)
        assertEquals("Last: AdColony", lastInfo(page))
    }

    @Test
    fun generalSwitchesReachTheAdapters() {
        val page = tab(0)
        // Each click toggles a switch, so this pair turns both settings on and the second click on
        // mutedAdSounds turns it off again.
        click(page, R.id.mutedAdSounds)
        click(page, R.id.debugMode)
        assertTrue(CAS.getSettings().mutedAdSounds && CAS.getSettings().debugMode)
        // The switches reach the SDKs' own static flags, not only CAS.getSettings().
        assertTrue(MobileAds.appMuted && UnityAds.debugMode && YandexAds.loggingEnabled)
        click(page, R.id.mutedAdSounds)
        assertFalse(MobileAds.appMuted)
    }
}
