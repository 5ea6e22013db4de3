package com.torrorix.investtechapp.utils.analytics

import timber.log.Timber

/** Settings analytics. No analytics service is linked: the events are logged. */
object AnalyticsHelper {
    fun logThemeChanged(themeName: String) = Timber.i("analytics: theme changed $themeName")
    fun logLanguageChanged(language: String) = Timber.i("analytics: language changed $language")
}
