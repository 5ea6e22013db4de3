/*
 * Answers theme questions: whether the stored theme is dark, and the value of a theme attribute in
 * a given context.
 */
package com.torrorix.investtechapp.utils.colors

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences

/**
 * Reads values from the context's current theme
 */
object ColorResolver {
    /**
     * Whether the theme the screens apply (the stored one) is the dark one
     */
    fun isDarkTheme(context: Context): Boolean = ThemePreferences.load(context).isDark

    /**
     * resolveRefs follows references to the final value; an attribute the theme lacks leaves data
     * at 0.
     */
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
