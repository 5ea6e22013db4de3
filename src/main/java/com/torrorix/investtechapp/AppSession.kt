/*
 * Keeps the app's persisted settings, purchase flags and web login in the default
 * SharedPreferences, through delegated properties and getter/setter pairs that go to the store on
 * every read, so no screen holds a stale copy. init() must run before any accessor, because both
 * the store and the context for the market defaults are lateinit; InvestTechApp.onCreate calls it
 * first. Several accessors are aliases for one key. The access checks combine store purchases with
 * the web-subscription flag. Change listeners registered here see writes made through any of the
 * accessors.
 */
package com.torrorix.investtechapp

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The session: one store (the default SharedPreferences, shared with the settings screen) behind
 * every accessor the screens use. Each concept is stored once, so what one screen writes under one
 * name the others read under theirs. Nothing is purchased until the billing or web check says so.
 */
object AppSession {
    /**
     * Public constants, so callers such as change listeners can compare keys without repeating the
     * strings; the other keys appear only inline below.
     */
    const val KEY_ADVANCED_CHARTS_UNLOCKED = "advanced_charts_unlocked"
    const val KEY_UNLOCK_ALL_UNLOCKED = "unlock_all_unlocked"
    const val KEY_WEB_SUBSCRIBER = "is_web_subscriber"
    const val KEY_THEME = "key_theme"
    const val KEY_LANGUAGE = "selected_language_id"

    /**
     * Application context, kept so the market defaults and the web-login resource can be read
     * later without holding on to an activity.
     */
    private lateinit var context: Context
    /**
     * Callers can read it but only init() assigns it; using it before init() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var store: SharedPreferences
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
        // getDefaultSharedPreferences gives the same file for any context of the app, so the raw
        // context works as well as the application one here.
        store = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Both return the object itself, so AppSession.preferences().marketCode and
     * AppSession.getInstance() reach the same store.
     */
    fun preferences() = this
    fun getInstance() = this

    /**
     * Boolean delegate: reads go straight to the store, with false for an unset key; writes use
     * apply(), which updates the in-memory value at once and writes to disk in the background.
     */
    private fun flag(key: String) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = store.getBoolean(key, false)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            store.edit().putBoolean(key, value).apply()
    }

    /**
     * String delegate: default() is evaluated on each read of a missing key, but an explicitly
     * stored "" is returned as "".
     */
    private fun text(key: String, default: () -> String = { "" }) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = store.getString(key, null) ?: default()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
            store.edit().putString(key, value).apply()
    }

    /**
     * Untyped write: Booleans stay Booleans and anything else is stored as its toString(). Each
     * key must keep one type, because reading a Boolean key with getString throws
     * ClassCastException.
     */
    private fun put(key: String, value: Any) = store.edit().apply {
        if (value is Boolean) putBoolean(key, value) else putString(key, value.toString())
    }.apply()

    // intro and disclaimer
    var introSeen by flag("intro_seen")
    /**
     * Reads the same key as introSeen.
     */
    fun hasCompletedIntro() = introSeen
    fun hasAcceptedDisclaimer() = store.getBoolean("disclaimer_accepted", false)
    fun setDisclaimerAccepted(accepted: Boolean) = put("disclaimer_accepted", accepted)

    // theme: an empty key means none was chosen yet
    fun themeKey(): String = store.getString(KEY_THEME, null) ?: ""
    fun setTheme(key: String) = put(KEY_THEME, key)

    // language: a language code; the device's language until one is chosen
    fun language(): String = store.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language
    fun setLanguage(code: String) = put(KEY_LANGUAGE, code)
    /**
     * Changes only the process's default locale and stores nothing; call setLanguage as well to
     * keep the choice across restarts.
     */
    fun setLocale(code: String) = Locale.setDefault(Locale(code))

    // newsletter: the flag shares its key with the settings switch
    var isNewsletterSubscribed by flag("pref_news_letter")
    var subscribedEmail by text("newsletter_email")

    // market: the chosen one, else the app's default market
    var marketId by text("selected_market_id") { context.getString(R.string.default_market_id) }
    var marketCode by text("selected_market_code") { context.getString(R.string.default_market_code) }
    var marketName by text("selected_market_name") { context.getString(R.string.default_market_name) }
    var marketCountry by text("selected_market_country") { context.getString(R.string.default_market_country) }

    // web subscription, as the backend's check last answered
    var webAccess by flag(KEY_WEB_SUBSCRIBER)
    var webUsername by text("web_username")
    var webPassword by text("web_password")
    val username get() = webUsername
    val password get() = webPassword
    /**
     * Only reports the last value written under KEY_WEB_SUBSCRIBER; it makes no network call.
     */
    fun isWebSubscriber() = webAccess
    /**
     * A resource value, not a stored one, so it cannot change at run time.
     */
    fun isWebLoginHidden() = context.resources.getBoolean(R.bool.web_login_hidden)

    // store purchases, as the billing library last reported them
    var top20Unlocked by flag("top20_unlocked")
    var top20Active by flag("top20_active")
    var advancedChartsUnlocked by flag(KEY_ADVANCED_CHARTS_UNLOCKED)
    var advancedChartsActive by flag("advanced_charts_active")
    var unlockAllUnlocked by flag(KEY_UNLOCK_ALL_UNLOCKED)
    var unlockAllActive by flag("unlock_all_active")
    /**
     * Writes only the unlocked flag; top20Active keeps its value.
     */
    fun setTop20Subscribed(subscribed: Boolean) {
        top20Unlocked = subscribed
    }
    fun setAdvancedChartsSubscribed(subscribed: Boolean) {
        advancedChartsUnlocked = subscribed
    }
    fun setUnlockAllSubscribed(subscribed: Boolean) {
        unlockAllUnlocked = subscribed
    }
    fun isTop20Subscribed() = top20Unlocked
    fun isAdvancedChartsSubscribed() = advancedChartsUnlocked
    fun isUnlockAllSubscribed() = unlockAllUnlocked
    /**
     * Aliases that read the same flags as the isXSubscribed methods above.
     */
    fun hasTop20Purchase() = top20Unlocked
    fun hasAdvancedChartsPurchase() = advancedChartsUnlocked
    fun isTop20PurchaseActive() = top20Active

    // access: the product itself, unlock-all, or a web subscription
    fun hasTop20Access() = top20Unlocked || unlockAllUnlocked || webAccess
    val hasTop20Access get() = hasTop20Access()
    /**
     * A top-20 purchase on its own does not make the user premium.
     */
    fun isPremium() = advancedChartsUnlocked || unlockAllUnlocked || webAccess
    fun isNoteSharingEnabled() = store.getBoolean("pref_include_notes", false)

    // screens' own settings
    fun isListView() = store.getBoolean("list_view", false)
    fun setListView(listView: Boolean) = put("list_view", listView)
    var isChartStyleBlack by flag("chart_style_black")
    var isChartStyleTutorialShown by flag("chart_style_tutorial_shown")
    var indicesSortOption by text("indices_sort_option")

    // home order, kept per user
    fun getUserKey() = webUsername.ifEmpty { "guest" }
    /**
     * Null when this user has saved nothing; HomeItemType then falls back to DEFAULT_ORDER.
     */
    fun getHomeOrder(): String? = store.getString("home_order_" + getUserKey(), null)
    fun setHomeOrder(order: String) = put("home_order_" + getUserKey(), order)

    /**
     * The listener fires for a change to any key in the store. SharedPreferences holds listeners
     * weakly, so the caller must keep a strong reference.
     */
    fun registerPrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        store.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterPrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        store.unregisterOnSharedPreferenceChangeListener(listener)

    // the database, opened at first use
    fun database() = InvestTechApp.instance.database
    /**
     * Goes through InvestTechApp.instance on every call, so it works only after
     * Application.onCreate.
     */
    fun favoriteDao() = database().getFavoriteDao()
}
