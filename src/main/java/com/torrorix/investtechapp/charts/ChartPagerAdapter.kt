/*
 * Pager adapter over a fixed list of ChartFragment instances built by the caller; each tab title
 * comes from its fragment's term.
 */
package com.torrorix.investtechapp.charts

import android.app.Activity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.torrorix.investtechapp.R

/**
 * With this behaviour only the visible page is resumed; the others stay started.
 */
class ChartPagerAdapter(
    private val activity: Activity,
    fm: FragmentManager,
    private val fragments: ArrayList<ChartFragment>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the caller's prebuilt instance rather than a new one, so the list must hold every
     * page. Any term besides "5" and "6", including the default "4", gets the medium title.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    // Terms: "5" short, "4" medium, "6" long
    override fun getPageTitle(position: Int): CharSequence = activity.getString(
        when (fragments[position].term) {
            "5" -> R.string.chart_term_short
            "6" -> R.string.chart_term_long
            else -> R.string.chart_term_medium
        }
    )
}
