/*
 * Handles taps on the billing screen's web-login button: logs an analytics event named after the
 * button's current label, then opens WebSubscriberLoginActivity from the fragment's host.
 */
package com.torrorix.investtechapp.home

import android.os.Bundle
import android.view.View

import com.torrorix.investtechapp.databinding.BillingV3Binding
import com.torrorix.investtechapp.in_app.WebSubscriberLoginActivity
import com.torrorix.investtechapp.utils.Analytics

import org.jetbrains.anko.startActivity

class WebLoginClickListener(private val binding: BillingV3Binding, private val fragment: BillingV3Fragment, savedInstanceState: Bundle?) : View.OnClickListener {
    override fun onClick(view: View) {
        Analytics.get(fragment.context)
                .logEvent("${binding.btnWebLogin.text} button")
        // Nothing is launched when the fragment's host is not one of the supported activity types.
        BillingV3Fragment.activityOf(fragment)?.run {
            startActivity<WebSubscriberLoginActivity>()
        }
    }
}
