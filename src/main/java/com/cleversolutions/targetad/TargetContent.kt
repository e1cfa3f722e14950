package com.cleversolutions.targetad

/**
 * A cross-promotion popup: the promoted app, where a click leads, and the caches of its creatives.
 * [cacheType] picks the cache the popup shows; the close control appears after [delaySeconds].
 */
class TargetContent(
    val appName: String,
    val provider: TargetProvider,
    private val cacheManager: TargetCacheManager?,
    val cacheType: Int = 8,
    val delaySeconds: Int = 5,
    val muted: Boolean = false
) : CacheViewHost {

    /**
     * Null when the content has no caches. The activity then passes a null cache to createView.
     */
    fun getCacheManager(): TargetCacheManager? = cacheManager
}
