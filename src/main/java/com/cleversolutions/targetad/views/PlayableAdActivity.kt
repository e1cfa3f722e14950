/*
 * Shows a playable interstitial by taking a WebView from the target cache and placing it under the
 * activity's existing controls, then handing off to the base activity's setup. createView checks
 * the disposed state and the cache, installs the WebView and a listener on the install button, and
 * only then calls super. destroy removes that same WebView through the main handler before the
 * base teardown runs. onViewClosed detaches the popup content from cache 8 and resets that cache
 * inside CASHandler.selft before closing through the base class.
 */
package com.cleversolutions.targetad.views

import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.TargetAdException
import com.cleversolutions.targetad.TargetCache
import com.cleversolutions.targetad.TargetContent

@Keep
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PlayableAdActivity : InterstitialBaseActivity() {

    private var view: WebView? = null

    @MainThread
    @Throws(TargetAdException::class)
    override fun createView(content: TargetContent, cache: TargetCache?, delaySeconds: Int, muted: Boolean) {
        // Checked before any view is touched, so a disposed activity is left unchanged.
        if (disposed)
            throw TargetAdException("PlayableView create failed because view already disposed!")
        muteBtn?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        if (cache == null) {
            throw TargetAdException("PlayableView create failed because target cache is NULL!")
        } else {
            // Only a cache reporting type 8 is accepted; any other type fails with its type name
            // in the message.
            if (cache.getCacheType() != 8)
                throw TargetAdException("PlayableView create failed because target cache is not Playable type: ${cache.getCacheTypeName()}")
            val view = cache.getView(content)
            if (view is WebView) {
                this.view = view

                // Target place view
                val layout = findViewById<RelativeLayout>(R.id.RootLayout)
                    ?: throw TargetAdException("Root Layout is NULL")
                // Index 0 puts the WebView beneath the other root children so the buttons stay on
                // top.
                layout.addView(
                    view, 0,
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                )

                val installBtn = findViewById<View>(R.id.InstallBtn)
                // The first tap while the bottom panel is hidden only reveals it; onClick is
                // reached only when the panel is already visible.
                installBtn?.setOnClickListener {
                    if (bottomPanelView?.visibility == View.VISIBLE) {
                        onClick(it)
                    } else {
                        // Show hided panel on first click but not trigger click
                        showInfoGroup()
                    }
                }
            } else throw TargetAdException("PlayableView create failed because cache handler have no WebView instance!")
        }
        // Every failure path above throws first, so the base setup runs only once the WebView is
        // in place.
        super.createView(content, cache, delaySeconds, muted)
    }

    override fun destroy() {
        // After disposal a second call does nothing.
        if (disposed) return
        // The WebView kept by createView is removed through CASHandler.main, and only if the root
        // layout is still found.
        view?.let { view ->
            findViewById<RelativeLayout>(R.id.RootLayout)?.let { layout ->
                CASHandler.main { layout.removeView(view) }
            }
        }
        super.destroy()
    }

    override fun onViewClosed(forceClose: Boolean) {
        if (disposed) return
        // Cache cleanup and the base close run together in CASHandler.selft, and the base close is
        // passed true.
        CASHandler.selft {
            // Detach the current content from the playable cache and reset that cache
            InterstitialBaseActivity.getPopupInstance()?.let { content ->
                content.getCacheManager()?.getCache(8)?.run {
                    getCacheEvent()?.remove(content)
                    // The playable cache is reset with code 0, an empty message and null.
                    setResult(0, "", null)
                }
            }
            super.onViewClosed(true)
        }
    }
}
