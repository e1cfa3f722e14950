package com.cleversolutions.ads

/**
 * Flags by ordinal: Banner 1, Interstitial 2, Rewarded 4, None 0.
 */
enum class AdType {
    Banner,
    Interstitial,
    Rewarded,
    None;

    /** A bit per format, 0 for [None]. */
    fun toFlag(): Int = if (this == None) 0 else 1 shl ordinal
}
