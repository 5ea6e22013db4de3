/*
 * Two TabLayout extensions: one wraps the three-method listener interface so callers pass a single
 * lambda that gets the selected tab's position, and the other shows or hides the whole tab bar
 * from the stored top 20 access flag.
 */
package com.torrorix.investtechapp.utils.extensions

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.torrorix.investtechapp.AppSession

fun TabLayout.onTabSelected(onSelected: (Int) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = onSelected(tab.position)

        // Unselect and reselect do nothing, so tapping the tab that is already selected never
        // calls onSelected.
        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    })
}

/**
 * The period tabs of the top 20 charts show only with top 20 access
 */
fun TabLayout.setTabsForAccess() {
    // The flag is read only when this runs, so it must be called again after access changes.
    visibility = if (AppSession.preferences().hasTop20Access()) View.VISIBLE else View.GONE
}
