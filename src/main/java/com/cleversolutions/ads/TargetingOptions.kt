package com.cleversolutions.ads

import android.location.Location

/**
 * User targeting passed on to the networks. Gender: 0 unknown, 1 male, 2 female; age 0 is unknown.
 */
class TargetingOptions {
    var location: Location? = null
    /**
     * 0 means unknown for both age and gender.
     */
    var age = 0
    var gender = 0
}
