/*
 * Drives SettingsFragment inside SettingsActivity. Changing theme or language through the
 * preferences' change listeners stores the new value and restarts the activity. Tapping the other
 * entries opens the disclaimer, titled web pages and a support e-mail intent, and the version is
 * shown. click taps a preference and returns the intent it started, and assertRestarted reads the
 * next intent, expecting SettingsActivity again.
 */
package com.torrorix.investtechapp.settings

import android.content.Intent
import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.logged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private val activity = Robolectric.setupActivity(SettingsActivity::class.java)
    /**
     * The fragment is added by a transaction the main looper runs, so the looper is idled before
     * looking the fragment up.
     */
    private val fragment = run {
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
    }

    private fun click(key: String): Intent {
        fragment.findPreference<Preference>(key)!!.performClick()
        // nextStartedActivity removes the intent it returns, so each call reads the oldest intent
        // not yet read.
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertRestarted() {
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, restart.component!!.className)
        // The new instance carries was_restarted, while the old one finishes.
        assertTrue(restart.getBooleanExtra("was_restarted", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeAndLanguageChangesAreStoredAndRestartTheScreen() {
        // Changing the language may set the default Locale, which is global to the JVM, so it is
        // restored in finally for later tests.
        val locale = Locale.getDefault()
        try {
            AppSession.setTheme("light")
            // callChangeListener only runs the listener and does not set the ListPreference's
            // value, so the assertions see what the listener saved.
            val logs = logged { fragment.findPreference<ListPreference>("pref_choose_theme")!!.callChangeListener("dark") }
            assertEquals("dark", AppSession.themeKey())
            // logs is the failure message, so a failing run prints what was logged.
            assertTrue(logs.toString(), logs.any { it.endsWith("theme changed: light -> dark") })
            assertRestarted()
            fragment.findPreference<ListPreference>("pref_select_language")!!.callChangeListener("fr")
            assertEquals("fr", AppSession.language())
            assertRestarted()
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun entriesOpenTheirPagesAndTheVersionShows() {
        assertEquals(DisclaimerActivity::class.java.name, click("pref_disclaimer").component!!.className)
        // Each key maps to a piece expected in its page URL; contains ignores the host and any
        // other parameters.
        mapOf("pref_privacy_policy" to "fn=privacy", "pref_t_and_c" to "disclaimerAndTerms", "pref_chart_explanation" to "charthelp")
            .forEach { (key, page) ->
                val web = click(key)
                assertEquals(WebActivity::class.java.name, web.component!!.className)
                assertEquals(fragment.findPreference<Preference>(key)!!.title, web.getStringExtra("title"))
                assertTrue(web.getStringExtra("url")!!.contains(page))
            }
        // The support entry starts an intent whose EXTRA_INTENT holds the SENDTO e-mail intent.
        val email = click("pref_support").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:" + activity.getString(R.string.support_email), email.dataString)
        assertEquals("3.0.3.9 (3039)", fragment.findPreference<Preference>("pref_version")!!.summary)
    }
}
