// Stand-in for the anko library, which no registry here serves: only the members this app calls,
// written from its calls.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/**
 * Reading gives the ColorDrawable colour or 0, whereas anko's getter throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/**
 * The colour with its alpha replaced (0-255)
 */
fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)
