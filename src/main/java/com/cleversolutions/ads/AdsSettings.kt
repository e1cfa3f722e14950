package com.cleversolutions.ads

import com.cleversolutions.ads.mediation.MediationAdapter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Privacy and behaviour settings shared by every network.
 * Consent: 0 not set, 1 accepted, 2 denied. CCPA: 0 not set, 1 opt out of sale, 2 opt in.
 * Tagged audience: 0 not set, 1 children, 2 not children.
 */
class AdsSettings {
    var userConsent = 0
    var ccpaStatus = 0
    var taggedAudience = 0
    var testDeviceIDs: MutableSet<String> = HashSet()

    /** Adapters told of changes to [mutedAdSounds] and [debugMode]. */
    internal val adapters = CopyOnWriteArrayList<MediationAdapter>()

    /**
     * Every assignment notifies all registered adapters, even when the value is unchanged.
     */
    var mutedAdSounds = false
        set(value) {
            // The field is set first so adapters that read the settings see the new value.
            field = value
            adapters.forEach { it.onMuteAdSoundsChanged(value) }
        }

    var debugMode = false
        set(value) {
            field = value
            adapters.forEach { it.onDebugModeChanged(value) }
        }

    /** Seconds between banner refreshes. */
    fun getBannerRefreshInterval(): Int = 30
}
