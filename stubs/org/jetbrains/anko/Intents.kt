// Stand-in for the anko library, which no registry here serves: only the members this app calls,
// written from its calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

/**
 * Opens the url in another app; false when no app takes it
 */
fun Context.browse(url: String): Boolean = startOrFalse(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/**
 * Offers the text to the apps that share text; false when there is none
 */
fun Context.share(text: String, subject: String = ""): Boolean = startOrFalse(
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text), null))

private fun Context.startOrFalse(intent: Intent): Boolean = try {
    // Anko's browse adds FLAG_ACTIVITY_NEW_TASK only when asked and its share never adds it, but
    // here any context that is not an Activity gets it.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}
