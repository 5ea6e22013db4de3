/*
 * Reads colours, strings and display metrics through the application instance, so they work
 * without a screen's context but follow the application's configuration, not a screen's theme.
 */
package com.torrorix.investtechapp.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.torrorix.investtechapp.InvestTechApp
import java.util.Locale

/**
 * Colours, strings and screen values from the application's resources
 */
object ColorUtils {
    fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(InvestTechApp.instance, colorRes)

    fun getColorCompat(@ColorRes colorRes: Int): Int = getColor(colorRes)

    fun getString(@StringRes stringRes: Int): String = ResourceUtils.getString(stringRes)

    /**
     * Two decimals, e.g. "9.98"
     */
    fun formatPrice(price: String): String = String.format(Locale.US, "%.2f", price.toFloat())

    /**
     * Width of the screen in pixels
     */
    fun imageSize(): Int = InvestTechApp.instance.resources.displayMetrics.widthPixels

    /**
     * Pixels per density-independent pixel, e.g. 2.0 where 1dp is 2 pixels.
     */
    fun density(): Float = InvestTechApp.instance.resources.displayMetrics.density
}

/**
 * Resolves strings through the application instance; ColorUtils.getString passes through here.
 */
object ResourceUtils {
    fun getString(@StringRes stringRes: Int): String = InvestTechApp.instance.getString(stringRes)
}
