/*
 * Builds the app's settings screen from the settings_preferences XML and attaches behaviour to
 * each entry once the view exists. Theme and language changes are written to AppSession
 * preferences, reported to ActivityHelper and AnalyticsHelper, and then SettingsActivity restarts
 * itself with a "was_restarted" extra. The newsletter switch never changes its own checked state.
 * Subscribing opens NewsletterActivity, and unsubscribing calls the API, then updates the stored
 * flag. The remaining entries open web pages, other activities, another app or its store listing.
 */
package com.torrorix.investtechapp.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.InputValidator
import com.torrorix.investtechapp.utils.ThemeManager
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import org.jetbrains.anko.browse
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * These URLs are built once, when the fragment instance is created, using the language stored at
   * that moment. The restart after a language change creates a new instance, so only then do they
   * pick up the new language.
   */
  private val CHART_EXPLANATION_URL =
    "http://www.markets.example/main/com/charthelp2012_" + AppSession.preferences().language() + ".php"
  private val PRIVACY_POLICY_URL =
    "http://www.markets.example/main/market.php?p=staticPage&fn=privacy&lang=" + AppSession.preferences().language()
  private val TERMS_AND_CONDITIONS_URL =
    "http://www.markets.example/main/market.php?MarketID=441&product=44&fn=/uk/disclaimerAndTerms.phtm&lang=" + AppSession.preferences().language()

  /**
   * Each lookup runs on first access, which happens in onViewCreated after onCreatePreferences has
   * loaded the XML. It yields null when a key is missing, so every use goes through ?. and a
   * missing entry is skipped.
   */
  private val prefNewsletter by lazy { findPreference<SwitchPreference>("pref_news_letter") }
  private val prefChooseTheme by lazy { findPreference<ListPreference>("pref_choose_theme") }
  private val prefSelectLanguage by lazy { findPreference<ListPreference>("pref_select_language") }
  private val prefIncludeNotes by lazy { findPreference<SwitchPreference>("pref_include_notes") }
  private val prefDisclaimer by lazy { findPreference<Preference>("pref_disclaimer") }
  private val prefPrivacyPolicy by lazy { findPreference<Preference>("pref_privacy_policy") }
  private val prefTermsAndConditions by lazy { findPreference<Preference>("pref_t_and_c") }
  private val prefVersion by lazy { findPreference<Preference>("pref_version") }
  private val prefChartExplanation by lazy { findPreference<Preference>("pref_chart_explanation") }
  private val prefSupport by lazy { findPreference<Preference>("pref_support") }
  private val prefLta by lazy { findPreference<Preference>("pref_lta") }

  private fun initPrefLTA() {

    // The installed check runs once per setup. The click handler captures this result, so
    // installing the app while the screen is open still sends clicks to the store listing.
    val isLearnTaAppInstalled = activity?.let { context ->
      ToolbarUtils.isAppInstalled(context, "com.torrorix.learn_technical_analysis")
    } ?: false

    prefLta?.summary =
      getString(if (isLearnTaAppInstalled) R.string.settings_lta_installed_summary else R.string.settings_lta_rate_summary)

    prefLta?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
      if (isLearnTaAppInstalled) {
        (activity as AppCompatActivity?)?.let { ToolbarUtils.launchApp(it, "com.torrorix.learn_technical_analysis") }

      } else {
        activity?.browse("market://details?id=" + "com.torrorix.learn_technical_analysis")
      }

      true
    }
  }

  /**
   * Only HTTP 200 counts as success. Any other code, including other 2xx codes, gets the same
   * error toast as a network failure. The progress dialog is dismissed on every path.
   */
  private fun unsubscribeNewsletter(email: String) {
    Timber.d("unsubscribeNewsletter() called with: email = [$email]")

    val act = requireActivity()
    val progressDialog = act.indeterminateProgressDialog(null, requireActivity().getString(R.string.saving), null)
    ApiClientProvider.service().unsubscribe(email).enqueue(object : Callback<Unit> {
      override fun onResponse(call: Call<Unit>, response: Response<Unit>?) {
        if (response?.code() == 200) {
          AppSession.preferences().isNewsletterSubscribed = false
          ActivityHelper.getInstance(activity).setNewsletterSubscribed(false)

          // A callback can arrive after the fragment has detached. In that case activity is null
          // and the toast is skipped, but the dialog is still dismissed.
          activity?.apply {
            Toast.makeText(this, R.string.settings_newsletter_unsubscribed, Toast.LENGTH_SHORT).show()
          }

        } else {
          activity?.apply {
            Toast.makeText(this, R.string.error_could_not_unsubscribe, Toast.LENGTH_SHORT).show()
          }
        }

        progressDialog.dismiss()
      }

      override fun onFailure(call: Call<Unit>?, throwable: Throwable?) {
        activity?.apply {
          Toast.makeText(this, R.string.error_could_not_unsubscribe, Toast.LENGTH_SHORT).show()
        }

        progressDialog.dismiss()
      }
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Registration waits until the lifecycle first reaches STARTED, and the coroutine is cancelled
    // if the fragment is destroyed before that.
    lifecycleScope.launchWhenStarted {
      EventBusHelper.register(this@SettingsFragment, this@SettingsFragment)
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.settings_preferences, rootKey)
  }

  override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
    // This method is called when
    // any preference is changed.

    Timber.d("onSharedPreferenceChanged() called with: preferences = [$preferences], key = [$key]")

    // Only the newsletter key is handled. It copies the stored subscription flag into the switch,
    // which is how the switch follows a state that its own change listener refuses to apply. Other
    // keys are ignored.
    when(key) {
      "pref_news_letter" -> {
        prefNewsletter?.isChecked = AppSession.preferences().isNewsletterSubscribed
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The value, the default and the selected index are all derived from the stored theme key and
    // the resolved current theme, so the list opens on the active theme.
    prefChooseTheme?.value = AppSession.preferences().themeKey()
    prefChooseTheme?.setDefaultValue(AppSession.preferences().themeKey())
    prefChooseTheme?.setValueIndex(
      ThemeManager.indexOfTheme(activity, ThemeManager.currentTheme(activity).key()))
    prefChooseTheme?.summary = ThemeManager.themeName(activity, AppSession.preferences().themeKey())
    prefChooseTheme?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference?, value: Any? ->
      Timber.d("prefChooseTheme : preference = [$preference], value = [$value]")
      val newThemeValue = value as String
      // The previous key is read before it is overwritten, so onThemeChanged receives both the old
      // and the new key.
      val oldTheme = AppSession.preferences().themeKey()
      AppSession.preferences().setTheme(newThemeValue)
      // The stored key is then replaced by the key of the theme that ThemeManager.currentTheme
      // resolves. The summary, the ActivityHelper call and analytics all use that resolved theme.
      AppSession.preferences().setTheme(ThemeManager.currentTheme(activity).key())
      val newTheme = ThemeManager.currentTheme(activity)
      val themeName = newTheme.displayName()
      prefChooseTheme?.summary = themeName
      Timber.d("onActivityCreated:prefChooseTheme newTheme: $newTheme")
      ActivityHelper.getInstance(activity).onThemeChanged(oldTheme, newTheme.key())
      AnalyticsHelper.logThemeChanged(themeName)

      val activity = activity as SettingsActivity?
      if (activity != null) {
        Timber.d("restartActivity() called for ${SettingsActivity::class.java.simpleName}")
        // The activity relaunches itself and finishes, so the whole screen is rebuilt under the
        // new theme. The listener still returns true so the list value is persisted.
        activity.startActivity<SettingsActivity>("was_restarted" to true)
        activity.finish()
      }
      true
    }

    prefNewsletter?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any? ->
      if (newValue !is Boolean) return@OnPreferenceChangeListener false

      if (newValue) {
        activity?.startActivity<NewsletterActivity>()

      } else {
        // Unsubscribing sends the e-mail address stored in AppSession. The flag becomes false only
        // after a 200 response.
        unsubscribeNewsletter(AppSession.preferences().subscribedEmail)
      }
      false
    }

    prefSelectLanguage?.value = AppSession.preferences().language()
    prefSelectLanguage?.summary = prefSelectLanguage?.entry
    prefSelectLanguage?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
      Timber.d("prefSelectLanguage : preference = [$preference], value = [$newValue]")
      val language = newValue as String
      // The current language is read before setLanguage overwrites it, so onLanguageChanged
      // receives the old language followed by the new one.
      ActivityHelper.getInstance(activity).onLanguageChanged(AppSession.preferences().language(), language)

      AppSession.preferences().setLanguage(language)
      // The locale is set from the value just stored. ThemeManager.refresh runs before the restart
      // so the relaunched activity is built with the new settings.
      AppSession.preferences().setLocale(AppSession.preferences().language())
      prefSelectLanguage?.summary = prefSelectLanguage?.entry
      AnalyticsHelper.logLanguageChanged(AppSession.preferences().language())
      ThemeManager.refresh()
      // restart this activity
      val activity = activity as SettingsActivity?
      if (activity != null) {
        Timber.d("restartActivity() called for ${SettingsActivity::class.java.simpleName}")
        activity.startActivity<SettingsActivity>("was_restarted" to true)
        activity.finish()
      }
      true
    }

    // AcceptAllChangeListener returns true for every value, so the switch toggles and persists
    // through the normal preference mechanism.
    prefIncludeNotes?.onPreferenceChangeListener = AcceptAllChangeListener()

    prefDisclaimer?.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference: Preference? ->
      activity?.startActivity<DisclaimerActivity>()
      true
    }

    prefPrivacyPolicy?.onPreferenceClickListener = Preference.OnPreferenceClickListener { _: Preference? ->
      activity?.let {
        // Each entry's own title is passed as the page title, so the web page is labelled the same
        // way as the entry.
        val title = prefPrivacyPolicy?.title.toString()
        InputValidator.openWebPage(it, title, PRIVACY_POLICY_URL)
      }
      true
    }
    prefTermsAndConditions?.onPreferenceClickListener = Preference.OnPreferenceClickListener { _: Preference? ->
      activity?.let {
        val title = prefTermsAndConditions?.title.toString()
        InputValidator.openWebPage(it, title, TERMS_AND_CONDITIONS_URL)
      }
      true
    }
    // The version summary is a fixed literal and is not read from the package at runtime.
    prefVersion?.summary = "3.0.3.9 (3039)"

    // The LTA entry is set up here, after its lazy lookup can resolve, like the other entries.
    initPrefLTA()

    prefChartExplanation?.onPreferenceClickListener = Preference.OnPreferenceClickListener { _: Preference? ->
      activity?.let {
        val title = prefChartExplanation?.title.toString()
        InputValidator.openWebPage(it, title, CHART_EXPLANATION_URL)
      }
      true
    }
    prefSupport?.onPreferenceClickListener = Preference.OnPreferenceClickListener { _: Preference? ->
      contactSupport(activity)
      true
    }
  }
}
