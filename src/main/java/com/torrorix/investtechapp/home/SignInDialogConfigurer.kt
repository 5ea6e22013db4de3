/*
 * ActionBar callback that BillingV3Fragment hands to setupToolbar, setting the subtitle to the
 * sign-in prompt string.
 */
package com.torrorix.investtechapp.home

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.torrorix.investtechapp.R

class SignInDialogConfigurer(private val activity: AppCompatActivity) : Function1<ActionBar, Unit> {
    override fun invoke(actionBar: ActionBar) {
        actionBar.subtitle = activity.getString(R.string.sign_in_to_continue)
    }
}
