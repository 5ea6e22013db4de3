/*
 * Supplies a new list of the three bottom-navigation fragments in the index order MainActivity
 * casts them by: home, web view, subscriptions.
 */
package com.torrorix.investtechapp

import androidx.fragment.app.Fragment
import com.torrorix.investtechapp.home.HomeFragment
import com.torrorix.investtechapp.home.SubscriptionsFragment
import com.torrorix.investtechapp.home.WebViewFragment

object FragmentListProvider : () -> List<Fragment> {
    override fun invoke(): List<Fragment> {
        return listOf(HomeFragment(), WebViewFragment(), SubscriptionsFragment())
    }
}
