/*
 * Wraps a context for screens: it switches the action bar's Up button, sends boolean writes either
 * to AppSession's web access or to its store, posts sticky home-reload events and writes Timber
 * lines prefixed with the context's class name. It keeps no state beyond the context, so any
 * instance behaves like any other.
 */
package com.torrorix.investtechapp.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import timber.log.Timber

/**
 * Per-screen helper: action bar set-up after setContentView, session writes, reload events and
 * logged actions. The screens reach it under several entry points; all give the same helper.
 */
class ActivityHelper private constructor(private val context: Context?) {

    /**
     * Each entry point builds a new helper around the given context; a null context only changes
     * the log prefix and the default activity.
     */
    companion object {
        fun getInstance(context: Context?) = ActivityHelper(context)
        fun get(context: Context?) = ActivityHelper(context)
        fun with(context: Context?) = ActivityHelper(context)
    }

    object DrawerActivityHelperBuilder {
        fun create(context: Context?) = ActivityHelper(context)
    }

    /**
     * The prefix is the context's simple class name, e.g. "MainActivity: loading", or "null:
     * loading" when there is no context.
     */
    private fun log(message: String) = Timber.i("${context?.javaClass?.simpleName}: $message")

    /** Shows the Up button when the screen has an action bar. */
    fun setup(activity: Activity) = setBackEnabled(true, activity)

    /**
     * With the default argument, a context that is not an activity, or a screen without an
     * AppCompat action bar, changes nothing.
     */
    fun setBackEnabled(enabled: Boolean, activity: Activity? = context as? Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun showLoading() = log("loading")

    /** Only the web-subscription check's answer sets the access; the login's answer is stored apart. */
    fun putBoolean(key: String, value: Boolean) = when (key) {
        "web_subscription_success" -> AppSession.webAccess = value
        else -> AppSession.store.edit().putBoolean(key, value).apply()
    }

    /**
     * Each user has their own order: userKey "abc" is stored under "home_order_abc", written in
     * the background by apply().
     */
    fun saveHomeOrder(userKey: String, order: String) =
        AppSession.store.edit().putString("home_order_$userKey", order).apply()

    fun setNewsletterSubscribed(subscribed: Boolean) {
        AppSession.isNewsletterSubscribed = subscribed
    }

    fun updateTheme(themeKey: String) = ThemeManager.applyNightMode(ThemeManager.modeOf(themeKey))

    /**
     * Both refresh calls post a sticky HomeReloadEvent, so it replaces the last one and still
     * reaches a home screen that registers later.
     */
    fun refreshSubscription() = EventBus.post(HomeReloadEvent("subscription refreshed"))

    fun refreshHome() = EventBus.post(HomeReloadEvent("home refreshed"))

    fun onThemeChanged(oldTheme: String, newTheme: String) = log("theme changed: $oldTheme -> $newTheme")
    fun onLanguageChanged(oldLanguage: String, newLanguage: String) = log("language changed: $oldLanguage -> $newLanguage")
    fun logSearch(text: String, marketCode: String) = log("search: $text in $marketCode")
    fun logMarketChange(oldCountry: String, newCountry: String) = log("market changed: $oldCountry -> $newCountry")
    fun setChartStyle(style: String) = log("chart style: $style")
    fun registerAction() = log("action")
    fun logPurchaseStarted() = log("purchase started")
    /**
     * Errors go to Timber at error level, without the class-name prefix.
     */
    fun logError(error: String) = Timber.e(error)
    fun logEvent(event: String) = log(event)
    fun logScreenView() = log("screen view")
}
