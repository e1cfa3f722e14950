/*
 * Renders a banner or medium-rectangle ad card with an app name, an icon and an optional panning
 * background, and forwards clicks on the card to the provider. setContent picks and inflates the
 * layout through createContainer, while changeSize re-inflates it and carries over the current
 * text and drawables. Attaching to a window starts the animations. For banners, a ValueAnimator
 * drives onAnimationUpdate to pan the background, and a posted run sizes the icon to the view
 * height. Detaching cancels the pan animator.
 */
package com.cleversolutions.targetad.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.TargetProvider

@Keep
@SuppressLint("ViewConstructor")
class TargetView(context: Context?, private val provider: TargetProvider) : RelativeLayout(context), View.OnClickListener,
    ValueAnimator.AnimatorUpdateListener, Runnable {

    /**
     * Selects the layout: true inflates the mrec layout and false the banner one; only banners get
     * the pan and the resize.
     */
    private var isMrec = false
    private var container: View? = null
    private var appIconView: ImageView? = null
    private var appNameView: TextView? = null
    private var backgroundView: ImageView? = null
    private var installBtn: ImageView? = null
    /**
     * Kept so the pan can be cancelled on detach, on re-inflation or after an error.
     */
    private var bgAnim: ValueAnimator? = null

    @MainThread
    private fun createContainer() {
        // Old children are cleared first, so inflate leaves exactly one layout attached to this
        // view.
        removeAllViews()
        val layout = if (isMrec) R.layout.target_mrec_ad else R.layout.target_banner_ad
        val container = inflate(context, layout, this)
        // Clicks on the inflated root reach onClick and, through it, provider.handleClick.
        container.setOnClickListener(this)
        appNameView = container.findViewById(R.id.AppNameView)
        appIconView = container.findViewById(R.id.AppIconView)
        backgroundView = container.findViewById(R.id.BackgroundView)
        installBtn = container.findViewById(R.id.InstallBtn)
        this.container = container
        // A view already on screen gets the new layout's install animation, background pan and
        // icon resize, which are otherwise set up only on attach.
        if (isAttachedToWindow) {
            bgAnim?.cancel()
            bgAnim = null
            startAnimations()
        }
    }

    @MainThread
    fun changeSize(isMrec: Boolean) {
        if (this.isMrec == isMrec) {
            return
        }
        this.isMrec = isMrec
        // With no container yet there is nothing to rebuild; the stored flag still decides which
        // layout the next createContainer inflates.
        container ?: return

        // The current content is read before createContainer replaces the views, then copied into
        // the new ones.
        val appName = appNameView?.text
        val appIcon = appIconView?.drawable
        val background = backgroundView?.drawable

        createContainer()

        appNameView?.text = appName
        appIcon?.let { appIconView?.setImageDrawable(it) }
        background?.let { backgroundView?.setImageDrawable(it) }
    }

    @WorkerThread
    fun destroy() {
        // Clears the name and icon references, and any view animation on the background is
        // cancelled through the main handler.
        appIconView = null
        appNameView = null
        backgroundView?.let { bgAd ->
            bgAd.animation?.let { anim ->
                CASHandler.main {
                    anim.cancel()
                }
            }
        }
    }

    @MainThread
    override fun run() {
        // The icon becomes square, with its side equal to the banner height, and the background
        // starts after it. For example, a height of 50 px gives an icon width of 50 and a
        // background marginStart of 50.
        val iconSize = height
        // A height of 0 means layout has not happened yet; the resize is skipped here and not
        // retried.
        if (iconSize == 0) {
            Log.e("TargetAds", "Banner icon size change failed cause Height still 0")
            return
        }
        // This converts 728 dp to pixels. At density 2.0, maxSize is 1456, so a view 1600 px wide
        // gets a container 1456 px wide.
        val maxSize = (728 * context.resources.displayMetrics.density).toInt()
        if (width > maxSize) {
            container?.run {
                layoutParams.width = maxSize
                requestLayout()
            }
        }
        appIconView?.run {
            layoutParams.width = iconSize
            requestLayout()
        }
        backgroundView?.run bg@{
            (layoutParams as? LayoutParams)?.run {
                marginStart = iconSize
                this@bg.requestLayout()
            }
        }
    }

    @MainThread
    fun setContent(appName: String, appIcon: Bitmap?, backgroundImage: Bitmap?, isMrec: Boolean) {
        // First call setContent
        if (appNameView == null || this.isMrec != isMrec) {
            this.isMrec = isMrec
            createContainer()
        }
        appNameView?.text = appName
        appIconView?.run {
            // With no icon, plug_icon is shown at alpha 220 out of 255.
            if (appIcon == null) {
                setImageResource(R.drawable.plug_icon)
                imageAlpha = 220
            } else {
                setImageBitmap(appIcon)
            }
        }
        // A background hidden by an earlier call is looked up again when a new image comes.
        if (backgroundImage != null && backgroundView == null)
            backgroundView = container?.findViewById(R.id.BackgroundView)
        backgroundView?.run {
            // A null image hides the background and drops the reference, so the pan and the resize
            // skip it until a later call supplies an image.
            if (backgroundImage == null) {
                visibility = View.GONE
                backgroundView = null
            } else {
                visibility = View.VISIBLE
                setImageBitmap(backgroundImage)
                // All calculation included at onAnimationUpdate
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimations()
    }

    /** Starts the install button animation and, for banners, the background pan and icon resize. */
    @MainThread
    private fun startAnimations() {
        // The install button scale animation runs for both layouts.
        installBtn?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.endless_scalling))
        if (!isMrec) {
            backgroundView?.let { bgAd ->
                val bgAnim = ValueAnimator.ofFloat(0.0F, 1.0F).apply {
                    addUpdateListener(this@TargetView)
                    duration = 10000L
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    interpolator = LinearInterpolator()
                }
                bgAnim.start()
                this.bgAnim = bgAnim
            }
            // Resize the icon and background once the banner has been laid out
            post(this)
        }
    }

    @MainThread
    override fun onClick(v: View?) {
        provider.handleClick(context)
    }

    @MainThread
    override fun onDetachedFromWindow() {
        // Stops the frame updates while the view is off screen; the next attach builds a new
        // animator.
        bgAnim?.cancel()
        bgAnim = null
        super.onDetachedFromWindow()
    }

    @MainThread
    override fun onAnimationUpdate(animation: ValueAnimator) {
        try {
            backgroundView?.run {
                val rectWidth = width - paddingLeft - paddingRight
                val rectHeight = height - paddingTop - paddingBottom

                var xTranslate = 0f
                var yTranslate = 0f

                val scale: Float
                // Compares aspect ratios by cross-multiplying. A relatively wider image is scaled
                // to the rect height and panned horizontally; otherwise it is scaled to the width
                // and panned vertically. For example, a 200x100 drawable in a 100x100 rect gives
                // 20000 > 10000, so scale is 1 and xTranslate moves from 0 to -100 as the value
                // goes from 0 to 1.
                if (drawable.intrinsicWidth * rectHeight > rectWidth * drawable.intrinsicHeight) {
                    scale = rectHeight.toFloat() / drawable.intrinsicHeight
                    xTranslate =
                        Math.round((rectWidth - drawable.intrinsicWidth * scale) * (animation.animatedValue as Float)).toFloat()
                } else {
                    scale = rectWidth.toFloat() / drawable.intrinsicWidth
                    yTranslate =
                        Math.round((rectHeight - drawable.intrinsicHeight * scale) * (animation.animatedValue as Float)).toFloat()
                }
                imageMatrix = Matrix().apply {
                    postScale(scale, scale)
                    postTranslate(xTranslate, yTranslate)
                }
            }
        } catch (t: Throwable) {
            // Any error ends the pan instead of repeating on every frame, until a later attach or
            // re-inflation starts a new animator.
            Log.e("TargetAds", "Catched ", t)
            bgAnim?.cancel()
            bgAnim = null
        }

    }
}
