// Stand-in for the anko library, which no registry here serves: only the members this app calls,
// written from its calls.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

typealias AlertBuilderFactory = (Context) -> AlertBuilder

/**
 * Builds an AppCompat alert dialog
 */
class AlertBuilder(ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Reading these properties gives the value last set here, whereas anko's AlertBuilder has no
     * usable getter for them and throws when one is read.
     */
    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence = ""
        set(value) {
            field = value
            builder.setMessage(value)
        }

    var messageResource: Int = 0
        set(@StringRes value) {
            field = value
            builder.setMessage(value)
        }

    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    fun positiveButton(@StringRes buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(@StringRes buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(factory: AlertBuilderFactory, init: AlertBuilder.() -> Unit): AlertBuilder = factory(this).apply(init)

fun Context.alert(factory: AlertBuilderFactory, message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder.() -> Unit)? = null): AlertBuilder = alert(factory) {
    this.message = message
    title?.let { this.title = it }
    init?.invoke(this)
}

fun Context.alert(factory: AlertBuilderFactory, @StringRes messageResource: Int, @StringRes titleResource: Int? = null,
                  init: (AlertBuilder.() -> Unit)? = null): AlertBuilder = alert(factory) {
    this.messageResource = messageResource
    titleResource?.let { title = getString(it) }
    init?.invoke(this)
}

@Suppress("DEPRECATION")
fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                        init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        ProgressDialog(this).apply {
            isIndeterminate = true
            message?.let { setMessage(it) }
            title?.let { setTitle(it) }
            init?.invoke(this)
            show()
        }
