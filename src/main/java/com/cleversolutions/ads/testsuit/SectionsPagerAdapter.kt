/*
 * Supplies four pager tabs: a settings page at position 0 and mediation lists for Banner,
 * Interstitial and Rewarded at positions 1 to 3, each titled from a matching string resource.
 */
package com.cleversolutions.ads.testsuit

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cleversolutions.ads.AdType

class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Any position other than 1 to 3 falls back to the settings fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> MediationFragment.newInstance(AdType.Banner)
            2 -> MediationFragment.newInstance(AdType.Interstitial)
            3 -> MediationFragment.newInstance(AdType.Rewarded)
            else -> CASSettingsFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return context.resources.getString(
            when (position) {
                0 -> R.string.tabGeneral
                1 -> R.string.tabBanner
                2 -> R.string.tabInterstitial
                3 -> R.string.tabRewarded
                else -> 0
            }
        )
    }

    /**
     * A fixed count of 4 matches positions 0 to 3 handled above.
     */
    override fun getCount(): Int = 4
}
