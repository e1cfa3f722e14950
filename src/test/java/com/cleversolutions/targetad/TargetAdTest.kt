/*
 * Tests the TargetAds views through Robolectric: TargetView's content, resizing and click-through,
 * PlayableAdActivity's flow from InterstitialBaseActivity.show(), and its failure when no usable
 * cache is given. Started activities are read back from the application shadow's queue of started
 * intents; for the playable flow, the intent that show() started is then used to build the
 * activity. TargetCache is checked before and after a show, since the page view it hands out must
 * be dropped once the activity closes.
 */
package com.cleversolutions.targetad

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cleversolutions.targetad.views.InterstitialBaseActivity
import com.cleversolutions.targetad.views.PlayableAdActivity
import com.cleversolutions.targetad.views.TargetView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TargetAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every click-through below is expected to open store, the Play Store page for this provider's
     * package name.
     */
    private val provider = TargetProvider("com.example.game")
    private val store = "https://play.google.com/store/apps/details?id=com.example.game"
    private val page = "https://example.com/playable"

    @Test
    fun targetViewKeepsContentAcrossSizesAndClicksThrough() {
        val view = TargetView(app, provider)
        val background = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)
        view.setContent("Game", null, background, false)
        // With null passed as the second argument, the icon view falls back to the plug_icon
        // drawable.
        val icon = view.requireViewById<ImageView>(R.id.AppIconView).drawable
        assertEquals(R.drawable.plug_icon, shadowOf(icon).createdFromResId)

        // changeSize(true) rebuilds the layout as a single child 250 high, and the name, the same
        // icon drawable and the same background bitmap carry over into it.
        view.changeSize(true)
        assertEquals(1, view.childCount)
        assertEquals(250, view.getChildAt(0).layoutParams.height)
        assertEquals("Game", view.requireViewById<TextView>(R.id.AppNameView).text.toString())
        assertSame(icon, view.requireViewById<ImageView>(R.id.AppIconView).drawable)
        val backgroundView = view.requireViewById<ImageView>(R.id.BackgroundView)
        assertSame(background, (backgroundView.drawable as BitmapDrawable).bitmap)
        // Passing a null background hides the background view, and passing the bitmap again shows
        // it.
        view.setContent("Game", null, null, true)
        assertEquals(View.GONE, backgroundView.visibility)
        view.setContent("Game", null, background, true)
        assertEquals(View.VISIBLE, backgroundView.visibility)

        // Clicking the view starts an activity whose data is the store URL.
        view.performClick()
        assertEquals(store, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun playableShowsPageRevealsPanelThenClicksAndClosingResetsCache() {
        val cache = TargetCache(app, 8, page)
        // delaySeconds = 5 keeps the close button hidden for 5 s of clock time.
        val content = TargetContent("Game", provider, TargetCacheManager(cache), delaySeconds = 5)
        InterstitialBaseActivity.show(app, content)
        val intent = shadowOf(app).nextStartedActivity
        // PlayableAdActivity is built from the intent that show() started, so it receives the
        // content.
        val activity = Robolectric.buildActivity(PlayableAdActivity::class.java, intent).setup().get()
        // The WebView from the cache is the first child of RootLayout and has loaded page; while
        // it is shown, the cache lists content as a host of its events.
        val web = activity.requireViewById<RelativeLayout>(R.id.RootLayout).getChildAt(0) as WebView
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertEquals(setOf(content), cache.getCacheEvent())

        val install = activity.requireViewById<View>(R.id.InstallBtn)
        // The first press of Install only reveals the bottom panel and starts nothing; the second
        // press opens the store.
        install.performClick()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.BottomPanel).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
        install.performClick()
        assertEquals(store, shadowOf(app).nextStartedActivity.dataString)

        val close = activity.requireViewById<View>(R.id.CloseBtn)
        assertEquals(View.INVISIBLE, close.visibility)
        // Moving the clock the 5 s of delaySeconds forward is what makes the close button visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        // Closing finishes the activity, detaches the WebView and empties the cache's host set, so
        // the cache gives content a new view afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertNull(web.parent)
        assertEquals(emptySet<CacheViewHost>(), cache.getCacheEvent())
        assertNotSame(web, cache.getView(content))
    }

    @Test
    fun playableWithoutPlayableCacheFailsAndCloses() {
        // Two failing cases: a TargetCache made with 1 instead of the 8 used above, and no manager
        // at all; both are shown with cacheType = 1.
        for (manager in listOf(TargetCacheManager(TargetCache(app, 1, page)), null)) {
            InterstitialBaseActivity.show(app, TargetContent("Game", provider, manager, cacheType = 1))
            val activity = Robolectric.buildActivity(PlayableAdActivity::class.java).setup().get()
            // In both cases the activity finishes straight away and logs a TargetAdException under
            // the tag "TargetAds".
            assertTrue(activity.isFinishing)
            assertTrue(ShadowLog.getLogsForTag("TargetAds").last().throwable is TargetAdException)
        }
    }
}
