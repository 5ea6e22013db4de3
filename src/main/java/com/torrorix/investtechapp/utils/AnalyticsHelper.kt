/*
 * Turns analytics properties and events into Timber info lines of the form "analytics: <name>
 * <value>". Each call stands alone; nothing is stored or sent.
 */
package com.torrorix.investtechapp.utils

import timber.log.Timber

/** App-wide analytics properties and events. No analytics service is linked: they are logged. */
object AnalyticsHelper {
    /**
     * Returns the object itself, for callers that ask for an instance.
     */
    val instance get() = this

    /**
     * The value is written as text as it is, e.g. setWebAccess(true) logs "analytics: web access
     * true"; calls without a value end the line with a space.
     */
    private fun log(name: String, value: Any = "") = Timber.i("analytics: $name $value")

    fun trackLogin(username: String) = log("login", username)
    fun logNewsletterSubscription(email: String) = log("newsletter subscription", email)
    fun logIntroStarted() = log("intro started")
    fun logThemeChanged(themeName: String) = log("theme changed", themeName)
    fun logLanguageChanged(language: String) = log("language changed", language)
    fun setConnectionStatus(connected: Boolean) = log("connected", connected)
    fun setMarketName(name: String) = log("market name", name)
    fun setMarketId(id: String) = log("market id", id)
    fun setMarketCountry(country: String) = log("market country", country)
    fun setWebAccess(access: Boolean) = log("web access", access)
    fun setTop20Unlocked(value: Boolean) = log("top20 unlocked", value)
    fun setTop20Active(value: Boolean) = log("top20 active", value)
    fun setAdvancedChartsUnlocked(value: Boolean) = log("advanced charts unlocked", value)
    fun setAdvancedChartsActive(value: Boolean) = log("advanced charts active", value)
    fun setUnlockAllUnlocked(value: Boolean) = log("unlock all unlocked", value)
    fun setUnlockAllActive(value: Boolean) = log("unlock all active", value)
}
