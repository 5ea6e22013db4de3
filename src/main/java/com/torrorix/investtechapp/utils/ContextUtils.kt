/*
 * Applies the language stored in AppSession to a context by building a configuration context with
 * that locale, and makes it the process's default locale too.
 */
package com.torrorix.investtechapp.utils

import android.content.Context
import android.content.res.Configuration
import com.torrorix.investtechapp.AppSession
import java.util.Locale

object ContextUtils {
    /** Returns the context in the language chosen in the settings; unchanged while none is chosen. */
    fun wrapContext(context: Context): Context {
        if (!AppSession.store.contains(AppSession.KEY_LANGUAGE)) return context
        val locale = Locale(AppSession.preferences().language())
        // The default locale changes for the whole process, so formatting done elsewhere, such as
        // DateFormat, follows the chosen language.
        Locale.setDefault(locale)
        // The configuration is copied, so the context passed in keeps its own.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
