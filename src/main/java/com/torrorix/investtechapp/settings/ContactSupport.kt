/*
 * Opens a chooser of e-mail apps with a message to the support address and the app name as
 * subject; a null activity does nothing.
 */
package com.torrorix.investtechapp.settings

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.torrorix.investtechapp.R

/**
 * Offers the e-mail apps a message to the support address
 */
fun contactSupport(activity: FragmentActivity?) {
    activity ?: return
    // ACTION_SENDTO with a mailto: uri limits the choice to apps that send e-mail.
    val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
    activity.startActivity(Intent.createChooser(email, activity.getString(R.string.settings_support)))
}
