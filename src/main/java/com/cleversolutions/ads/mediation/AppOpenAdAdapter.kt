/*
 * The interface an adapter returns for one app-open ad unit; CASAppOpen forwards availability,
 * load and show to it.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

interface AppOpenAdAdapter {
    fun isAdAvailable(): Boolean
    fun loadAd(context: Context, landscape: Boolean, listener: LoadAdCallback?)
    fun show(activity: Activity, listener: AdCallback?, fullScreen: Boolean)
}
