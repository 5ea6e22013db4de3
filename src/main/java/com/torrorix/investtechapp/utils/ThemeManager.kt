/*
 * Maps the stored theme key to a ThemeMode and applies it app-wide through AppCompat's night mode.
 * ThemePreferences reads and writes the key in AppSession, and every lookup goes through modeOf,
 * so a missing or unknown key means LIGHT. The context parameters are not used.
 */
package com.torrorix.investtechapp.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.InvestTechApp
import com.torrorix.investtechapp.R

/**
 * The dark and light themes, stored in the session under their keys (the values of the theme
 * setting). Until one is chosen, the light theme applies.
 */
object ThemeManager {

    enum class ThemeMode(private val key: String, private val style: Int, private val nameRes: Int) {
        DARK("dark", R.style.AppTheme_Dark, R.string.theme_dark),
        LIGHT("light", R.style.AppTheme_Light, R.string.theme_light);

        val isDark get() = this == DARK

        fun key() = key
        fun themeRes() = style
        fun displayName(): String = InvestTechApp.instance.getString(nameRes)
    }

    object ThemePreferences {
        fun load(context: Context? = null) = modeOf(AppSession.themeKey())

        fun save(mode: ThemeMode) = AppSession.setTheme(mode.key())
    }

    /**
     * "dark" gives DARK; null or any other text, such as "night", gives LIGHT.
     */
    fun modeOf(key: String?) = ThemeMode.values().firstOrNull { it.key() == key } ?: ThemeMode.LIGHT

    fun currentTheme(context: Context?) = ThemePreferences.load(context)

    /**
     * The index is the enum order, DARK 0 and LIGHT 1, so reordering the constants changes it.
     */
    fun indexOfTheme(context: Context?, key: String) = modeOf(key).ordinal

    fun themeName(context: Context?, key: String): CharSequence = modeOf(key).displayName()

    /**
     * setDefaultNightMode acts on the whole process, and AppCompat recreates started activities
     * when the mode changes.
     */
    fun applyNightMode(mode: ThemeMode) = AppCompatDelegate.setDefaultNightMode(
        if (mode.isDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

    /** Applies the stored theme again, e.g. after the language changed. */
    fun refresh() = applyNightMode(currentTheme(null))
}
