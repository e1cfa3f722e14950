/*
 * A banner's width and height in dp, with three standard presets.
 */
package com.cleversolutions.ads

/**
 * Banner size in dp.
 */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
