package com.cleversolutions.ads.testsuit

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CASBannerView

/**
 * The test suite: starts the mediation manager in demo mode with the networks of
 * res/raw/cas_settings.json, and shows the settings tab and a tab per ad type.
 */
class CASTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = resources.openRawResource(R.raw.cas_settings).bufferedReader().use { it.readText() }
        val manager = MediationManager(this, true, config)
        // Kept in the companion so the ad-type tabs reach this manager and banner. Each onCreate
        // replaces both.
        Companion.manager = manager
        // Created before the layout exists and starts GONE.
        banner = CASBannerView(this, manager).apply { visibility = View.GONE }
        setContentView(R.layout.activity_cas_test)
        // The container exists only after setContentView, so the banner is added here.
        findViewById<FrameLayout>(R.id.bannerContainer).addView(banner)
        findViewById<ViewPager>(R.id.pager).adapter = SectionsPagerAdapter(this, supportFragmentManager)
    }

    companion object {
        var manager: MediationManager? = null
        var banner: CASBannerView? = null
    }
}
