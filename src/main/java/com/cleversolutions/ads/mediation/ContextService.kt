/*
 * Tracks the most recently created or resumed activity through the application's lifecycle
 * callbacks, registered at construction. Networks read context, which falls back to the
 * application when no live activity remains. They may also read activity, which throws in that
 * case. The manager creates one service and publishes it in current, where agents pick it up while
 * being constructed.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The application and the activity in front, for the networks.
 */
class ContextService(activity: Activity) : Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so holding it does not keep a finished activity alive.
     */
    private var lastActivity = WeakReference(activity)

    val application: Application = activity.application

    /** The activity in front, or null when there is none alive. */
    val activityOrNull: Activity?
        get() = lastActivity.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    /**
     * Throws when the last activity is gone, finishing or destroyed.
     */
    val activity: Activity
        get() = activityOrNull ?: throw IllegalStateException("Activity not found")

    val context: Context
        get() = activityOrNull ?: application

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Created or resumed both make the activity current; the other events leave it unchanged.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lastActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        lastActivity = WeakReference(activity)
    }

    internal companion object {
        /** The service of the last manager started. */
        @Volatile
        var current: ContextService? = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
