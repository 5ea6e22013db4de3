/*
 * Checks newsletter subscribing against BackendStandIn. A malformed address stays on the form with
 * a field error, a valid one finishes the screen and turns on the settings switch, and turning the
 * switch off unsubscribes that address. A failing backend leaves the screen open with an error
 * toast. start returns the address of a server that is already running, so every test here shares
 * one server.
 */
package com.torrorix.investtechapp.settings

import com.torrorix.investtechapp.waitFor
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.preference.SwitchPreference
import backend.BackendStandIn
import com.google.android.material.textfield.TextInputLayout
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsletterActivityTest {

    @Before
    fun startBackend() {
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
    }


    /**
     * apply fills in the address, taps subscribe and returns the resumed activity for the
     * assertions.
     */
    private fun subscribe(email: String) = Robolectric.setupActivity(NewsletterActivity::class.java).apply {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<View>(R.id.fabSubscribe).performClick()
    }

    @Test
    fun invalidAddressShowsTheFieldErrorAndSendsNothing() {
        // "reader@" has nothing after the @, so it must be rejected on the form; the field staying
        // enabled is taken as no request being in progress.
        val activity = subscribe("reader@")
        assertEquals(activity.getString(R.string.err_email_invalid), activity.findViewById<TextInputLayout>(R.id.tilEmail).error)
        assertTrue(activity.findViewById<View>(R.id.etEmail).isEnabled)
    }

    @Test
    fun settingsSwitchFollowsSubscribingAndUnsubscribesTheSameAddress() {
        val settings = Robolectric.setupActivity(SettingsActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
        val switch = fragment.findPreference<SwitchPreference>("pref_news_letter")!!
        switch.performClick()
        // Turning the switch on only opens NewsletterActivity; the switch stays off until
        // subscribing succeeds.
        assertEquals(NewsletterActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertFalse(switch.isChecked)

        val newsletter = subscribe("reader@markets.example")
        waitFor { newsletter.isFinishing }
        assertTrue(switch.isChecked)

        // the backend knows only the subscribed address
        switch.performClick()
        // BackendStandIn removes the address on unsubscribe and answers 404 for one it does not
        // hold, so success needs the same address that was subscribed.
        waitFor { !switch.isChecked }
        assertEquals(settings.getString(R.string.settings_newsletter_unsubscribed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backendFailureShowsTheErrorAndKeepsTheScreen() {
        // Any path under down/ falls through BackendStandIn's router to a 404, which the app must
        // treat as a failure.
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start() + "down/")
        val activity = subscribe("reader@markets.example")
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.newsletter_generic_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Nothing may be stored as subscribed when the request fails.
        assertFalse(AppSession.isNewsletterSubscribed)
    }
}
