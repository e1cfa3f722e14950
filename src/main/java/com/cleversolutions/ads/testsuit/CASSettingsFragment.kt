/*
 * Builds the settings tab from fragment_settings and ties two switches to the shared CAS settings
 * object. Each switch starts from the current value and writes back on every toggle, so the
 * settings object, not the fragment, holds the state, and a recreated fragment shows whatever was
 * last set.
 */
package com.cleversolutions.ads.testsuit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.cleversolutions.ads.android.CAS

/**
 * The "General" tab: switches for the shared settings that the networks follow.
 */
class CASSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val settings = CAS.getSettings()
        view.findViewById<SwitchCompat>(R.id.mutedAdSounds).apply {
            // The checked state is set before the listener is attached, so restoring the current
            // value does not write it back.
            isChecked = settings.mutedAdSounds
            setOnCheckedChangeListener { _, checked -> settings.mutedAdSounds = checked }
        }
        view.findViewById<SwitchCompat>(R.id.debugMode).apply {
            isChecked = settings.debugMode
            setOnCheckedChangeListener { _, checked -> settings.debugMode = checked }
        }
        return view
    }
}
