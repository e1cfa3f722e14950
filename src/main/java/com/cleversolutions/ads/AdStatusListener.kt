/*
 * Receives each agent's changed status, through the manager's onStatusChanged set.
 */
package com.cleversolutions.ads

interface AdStatusListener {
    fun onAdStatusChanged(status: AdStatusHandler)
}
