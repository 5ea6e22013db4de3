/*
 * Sets the action bar title to the subscriptions string. ToolbarUtils.configureActionBar receives
 * it as a function and applies it to the bar.
 */
package com.torrorix.investtechapp.home

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torrorix.investtechapp.R

class SubscriptionsFragmentToolbarTitle(private val activity: AppCompatActivity) :
    (ActionBar) -> Unit {
    override fun invoke(receiver: ActionBar) {
        receiver.title =
            activity.getString(R.string.title_subscriptions)
    }

}
