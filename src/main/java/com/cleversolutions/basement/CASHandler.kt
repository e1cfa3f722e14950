package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

/**
 * Posts work to the CAS worker thread ([post]) or to the main thread ([main]), optionally after a
 * delay in milliseconds. Exceptions thrown by an action are logged instead of crashing the thread,
 * except for [postUnsafe].
 */
object CASHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy, so the worker thread starts only when first used.
     */
    private val workerHandler by lazy {
        Handler(HandlerThread("CASHandler").apply { start() }.looper)
    }

    /** Application context used by [isNetworkConnected]; set when the mediation manager starts. */
    @Volatile
    var context: Context? = null

    /** The worker thread's looper. */
    val looper: Looper get() = workerHandler.looper

    fun post(delay: Long = 0, action: () -> Unit) {
        workerHandler.postDelayed(Safe(action), delay)
    }

    fun main(delay: Long = 0, action: () -> Unit) {
        mainHandler.postDelayed(Safe(action), delay)
    }

    fun postUnsafe(action: Runnable) {
        // Not wrapped in Safe, so an exception from this action is not caught here and propagates
        // on the worker thread.
        workerHandler.post(action)
    }

    /** Runs the action now when called on the main thread, otherwise posts it there. */
    fun selft(action: () -> Unit) {
        // Comparing loopers tells whether this is the main thread. Off it, the action is queued
        // with no delay.
        if (Looper.myLooper() == Looper.getMainLooper()) Safe(action).run()
        else main(0, action)
    }

    /**
     * activeNetworkInfo is deprecated in newer Android versions; the suppression covers that use.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        // With no context set, or no ConnectivityManager, the network counts as connected, so
        // requests are not blocked.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        return manager.activeNetworkInfo?.isConnected == true
    }

    private class Safe(private val action: () -> Unit) : Runnable {
        override fun run() {
            try {
                action()
            } catch (e: Throwable) {
                // Throwable also catches Errors, which are logged rather than rethrown.
                Log.e("CAS", "Catched exception in handler", e)
            }
        }
    }
}
