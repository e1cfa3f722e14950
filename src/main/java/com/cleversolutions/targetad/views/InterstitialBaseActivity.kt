package com.cleversolutions.targetad.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.TargetAdException
import com.cleversolutions.targetad.TargetCache
import com.cleversolutions.targetad.TargetContent

/**
 * Full-screen cross-promotion ad. It shows the popup content set by [show] through [createView],
 * reveals the close control after the content's delay, and opens the promoted app on install.
 */
open class InterstitialBaseActivity : AppCompatActivity() {

    /** True once the ad is closed and its views released. */
    var disposed = false
        private set
    private var muted = false

    /**
     * Looked up on first use, which must come after setContentView. Null when the layout lacks the
     * id.
     */
    private val closeBtn: View? by lazy { findViewById<View>(R.id.CloseBtn) }
    protected val muteBtn: View? by lazy { findViewById<View>(R.id.MuteBtn) }
    protected val progressBar: View? by lazy { findViewById<View>(R.id.ProgressBar) }
    protected val bottomPanelView: View? by lazy { findViewById<View>(R.id.BottomPanel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.target_interstitial_ad)
        findViewById<View>(R.id.InstallBtn)?.setOnClickListener(::onClick)
        closeBtn?.setOnClickListener { onViewClosed(false) }
        try {
            // The content is static and set by show(). An activity started any other way, or after
            // destroy() cleared it, finds none and closes at once.
            val content = getPopupInstance() ?: throw TargetAdException("No popup content to show")
            createView(content, content.getCacheManager()?.getCache(content.cacheType), content.delaySeconds, content.muted)
        } catch (e: TargetAdException) {
            Log.e("TargetAds", "Interstitial ad failed", e)
            // Forced, because the close control is still hidden and a normal close would be
            // ignored.
            onViewClosed(true)
        }
    }

    /** Binds the content: the app name in the bottom panel, the mute state and the close delay. */
    @MainThread
    open fun createView(content: TargetContent, cache: TargetCache?, delaySeconds: Int, muted: Boolean) {
        (bottomPanelView as? TextView)?.text = content.appName
        this.muted = muted
        showMuted()
        muteBtn?.setOnClickListener {
            this.muted = !this.muted
            showMuted()
        }
        // The delay is in milliseconds, so 5 s gives 5000. The posted action is never removed, so
        // the disposed check skips the reveal after the ad has closed.
        CASHandler.main(delaySeconds * 1000L) {
            if (!disposed) {
                progressBar?.visibility = View.GONE
                closeBtn?.visibility = View.VISIBLE
            }
        }
    }

    private fun showMuted() {
        (muteBtn as? TextView)?.setText(if (muted) R.string.target_unmute else R.string.target_mute)
    }

    /** The install click: opens the promoted app's page. */
    fun onClick(v: View) {
        getPopupInstance()?.provider?.handleClick(v.context)
    }

    /** Shows the bottom panel with the app's info. */
    fun showInfoGroup() {
        bottomPanelView?.visibility = View.VISIBLE
    }

    /**
     * Closes the ad and finishes the activity. Until the close control shows, only a forced close
     * (not the back key) closes it.
     */
    open fun onViewClosed(forceClose: Boolean) {
        // Returns once disposed, so destroy and finish run only once. A close that is not forced
        // also needs the close control visible.
        if (disposed || !forceClose && closeBtn?.visibility != View.VISIBLE) return
        destroy()
        finish()
    }

    /**
     * Releases the ad once: no delayed work touches it afterwards and the popup content is cleared.
     * It overrides the hidden Context.destroy(), which Android calls on window contexts only.
     */
    @CallSuper
    override fun destroy() {
        disposed = true
        // Clears the shared content so that a later activity does not show an ad that has already
        // closed.
        popupInstance = null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = onViewClosed(false)

    override fun onDestroy() {
        // Forced, so an activity destroyed from outside still releases the popup. After a normal
        // close, disposed makes this do nothing.
        onViewClosed(true)
        super.onDestroy()
    }

    companion object {
        private var popupInstance: TargetContent? = null

        @JvmStatic
        fun getPopupInstance(): TargetContent? = popupInstance

        /** Sets [content] as the popup and opens it in [PlayableAdActivity]. */
        @JvmStatic
        fun show(context: Context, content: TargetContent) {
            // One shared slot: a second show replaces the content that the next activity reads in
            // onCreate.
            popupInstance = content
            context.startActivity(Intent(context, PlayableAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
