package com.cleversolutions.targetad

import android.content.Context
import android.util.Log
import android.view.View
import android.webkit.WebView

/** Shows the view of a [TargetCache]; the cache keeps its hosts while they wait on that view. */
interface CacheViewHost

/** The caches of one content, by type. */
class TargetCacheManager(private vararg val caches: TargetCache) {

    /**
     * The first cache of the type wins. Null when none matches.
     */
    fun getCache(type: Int): TargetCache? = caches.firstOrNull { it.getCacheType() == type }
}

/** A creative kept ready to show. Type 8 is a playable page at [url], shown in a WebView. */
class TargetCache(context: Context, private val type: Int, private val url: String) {
    /**
     * The application context is used, so the WebView created here holds no activity.
     */
    private val context = context.applicationContext
    private var cacheEvent: MutableSet<CacheViewHost>? = null
    private var view: WebView? = null

    fun getCacheType(): Int = type

    fun getCacheTypeName(): String = if (type == 8) "Playable" else "Type $type"

    /** The hosts waiting on this cache's view; null until a host asks for it. */
    fun getCacheEvent(): MutableSet<CacheViewHost>? = cacheEvent

    /** Keeps [host] waiting on the playable page and returns its WebView; other types have no view. */
    fun getView(host: CacheViewHost): View? {
        if (type != 8) return null
        (cacheEvent ?: mutableSetOf<CacheViewHost>().also { cacheEvent = it }).add(host)
        // The WebView is created once and reused by later hosts until setResult replaces or clears
        // it.
        return view ?: WebView(context).also {
            it.settings.javaScriptEnabled = true
            it.loadUrl(url)
            view = it
        }
    }

    /**
     * Sets the load result: a [code] other than 0 reports [message]; [view] is the page hosts get
     * next, and null resets the cache so that the next host gets a freshly loaded page.
     */
    fun setResult(code: Int, message: String, view: WebView?) {
        if (code != 0) Log.w("TargetAds", "$type cache result $code: $message")
        this.view = view
    }
}
