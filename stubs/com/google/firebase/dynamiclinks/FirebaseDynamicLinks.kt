/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. Only the members the app
 * calls. The "short" link is the deep link itself (no link service to shorten it); building one
 * needs the network like the real service, and fails without it. Answers through real gms Tasks.
 */
package com.google.firebase.dynamiclinks

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.IOException

class FirebaseDynamicLinks private constructor(private val context: Context) {

    fun createDynamicLink() = DynamicLink.Builder(context)

    /** The link that opened the app, or a null result when the intent carries none. */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent?.data?.let { PendingDynamicLinkData(it) })

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDynamicLinks(FirebaseApp.getInstance().applicationContext)
    }
}

class DynamicLink {
    class Builder internal constructor(private val context: Context) {
        private lateinit var link: Uri

        fun setLink(link: Uri) = apply { this.link = link }

        /**
         * Unlike Firebase, which also needs a domain URI prefix before it builds a link, this
         * builder builds from the link alone.
         */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            if (cm.activeNetworkInfo?.isConnected != true) return Tasks.forException(IOException("No network to create the link"))
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink = link
                override val previewLink: Uri = link.buildUpon().appendQueryParameter("d", "1").build()
            })
        }
    }
}

interface ShortDynamicLink {
    val shortLink: Uri?
    val previewLink: Uri?
}

class PendingDynamicLinkData(val link: Uri?)
