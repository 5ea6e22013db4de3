/*
 * Builds short Firebase dynamic links to a company's chart and reads the dynamic link an activity
 * was opened with. Both calls are asynchronous and answer only through the callbacks passed in.
 */
package com.torrorix.investtechapp.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.torrorix.investtechapp.InvestTechApp
import com.torrorix.investtechapp.R

/**
 * Share links to a company's chart ("...?CompanyID=<id>" on the app's link domain), and the link
 * an activity was opened with.
 */
object DynamicLinkHelper {

    fun createShortLink(companyId: String, onComplete: (Task<ShortDynamicLink>) -> Unit) {
        // appendPath and appendQueryParameter encode the id, so an id with spaces or "&" still
        // makes a single CompanyID parameter.
        val link = Uri.parse(InvestTechApp.instance.getString(R.string.dynamic_link_domain)).buildUpon()
            .appendPath("chart").appendQueryParameter("CompanyID", companyId).build()
        // onComplete runs on success and on failure alike; the caller checks the task.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(link)
            .buildShortDynamicLink().addOnCompleteListener { onComplete(it) }
    }

    fun handleDynamicLink(activity: Activity, intent: Intent?, onLink: (Uri) -> Unit) {
        // The listener is tied to the activity, so it is dropped when the activity stops; an
        // intent without a link, or a failed lookup, never calls onLink.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(activity) { data -> data?.link?.let(onLink) }
    }
}
