package com.cleversolutions.ads.testsuit

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cleversolutions.ads.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): opens CASTestActivity in its Robolectric host and prints its screen, each
 * tab's title and what it shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(CASTestActivity::class.java).setup().get()
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val tabs = pager.adapter!!
        for (i in 0 until tabs.count) {
            // The page is selected and idled first, so the pager has created its fragment before
            // it is read.
            pager.currentItem = i
            idle()
            println("== ${tabs.getPageTitle(i)}")
            // For a position that was already created, instantiateItem returns the existing
            // fragment rather than making a new one.
            val page = (tabs.instantiateItem(pager, i) as Fragment).requireView()
            printTexts(page)
            // Only pages with a network list print rows.
            val list = page.findViewById<RecyclerView>(R.id.list) ?: continue
            val rows = list.adapter as MediationRecyclerViewAdapter
            for (row in 0 until rows.itemCount) {
                // Each row is bound to a fresh holder, so rows that are not laid out are printed
                // too.
                val holder = rows.onCreateViewHolder(list, 0)
                rows.onBindViewHolder(holder, row)
                println("${holder.mContentView.text}    ${holder.mDescriptionView.text}")
            }
        }
    }

    /** The visible texts, buttons and switches of [view], in layout order. */
    private fun printTexts(view: View) {
        // The list is skipped here because its rows are printed from the adapter after this.
        if (view.visibility != View.VISIBLE || view is RecyclerView) return
        if (view is CompoundButton) println("[${view.text}: ${if (view.isChecked) "on" else "off"}]")
        else if (view is Button) println("[${view.text}]")
        else if (view is TextView) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
