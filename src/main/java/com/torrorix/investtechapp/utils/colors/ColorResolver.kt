package com.torrorix.investtechapp.utils.colors

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import com.torrorix.investtechapp.R

/**
 * Reads values from the context's current theme
 */
object ColorResolver {
    /**
     * A theme counts as dark unless it declares itself light
     */
    fun isDarkTheme(context: Context): Boolean {
        val value = TypedValue()
        return !(context.theme.resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0)
    }

    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = resolveColor(context, attr)
}
