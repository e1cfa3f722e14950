package com.cleversolutions.ads.mediation

import org.json.JSONObject

/**
 * One network entry of the waterfall: its [identifier], price level [lvl] and [settings] JSON.
 * In demo mode the networks use their debug ids.
 */
class MediationInfo(
    val identifier: String,
    val lvl: Int,
    val settings: String,
    val isDemo: Boolean
) {
    /** The network's own loading mode, used when the settings name none. */
    var loadingMode = 0
        private set

    fun setLoadingModeDefault(mode: Int) {
        // A "loadingMode" in the settings overrides [mode]. For example, settings {"loadingMode":
        // 2} with mode 0 give 2.
        loadingMode = readSettings().optInt("loadingMode", mode)
    }

    /**
     * Blank settings read as an empty object. Any other text that is not JSON makes JSONObject
     * throw JSONException, which reaches every caller.
     */
    fun readSettings(): JSONObject = if (settings.isBlank()) JSONObject() else JSONObject(settings)

    /**
     * The [debug] value in demo mode; otherwise the settings value, or [release] when that is
     * empty, or [debug] when [release] is null.
     */
    fun getString(key: String, debug: String, release: String? = null): String {
        if (isDemo) return debug
        val value = readSettings().optString(key)
        // optString returns "" for a missing key, so an empty configured value also falls back to
        // [release], then [debug].
        return if (value.isNotEmpty()) value else release ?: debug
    }

    /** Like [getString], for a number. */
    fun getInt(key: String, debug: Int, release: Int?): Int {
        if (isDemo) return debug
        val settings = readSettings()
        // has() is checked instead of relying on optInt's default of 0, so an explicit 0 in the
        // settings is kept.
        return if (settings.has(key)) settings.optInt(key) else release ?: debug
    }
}
