package com.cleversolutions.targetad

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** The promoted app, identified by its package name. */
class TargetProvider(private val packageName: String) {

    /** Opens the promoted app's store page (the Play Store when installed, else the browser). */
    fun handleClick(context: Context?) {
        // Without a context nothing can be started, so the click does nothing.
        context ?: return
        // NEW_TASK lets a context that is not an activity start the page.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no app handles the link, the failure is logged instead of crashing the click.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("TargetAds", "No app opens the page of $packageName", e)
        }
    }
}
