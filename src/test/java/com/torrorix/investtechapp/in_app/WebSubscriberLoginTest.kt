/*
 * Checks web-subscriber login against BackendStandIn, an HTTP server on the loopback address whose
 * base URL is put in ApiClientProvider.BASE_URL_PROPERTY for the whole class. The login helper
 * fills in the form, taps Login and waits for either a toast or the screen finishing, and a
 * finishing screen must have started SuccessActivity. Access comes from the subscription check,
 * not from the login answer. The second test runs the background job's recheck on stored
 * credentials.
 */
package com.torrorix.investtechapp.in_app

import com.torrorix.investtechapp.waitFor
import android.content.SharedPreferences
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import backend.BackendStandIn
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.SuccessActivity
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.in_app.service.WebSubsCheckJobService
import org.apache.commons.codec.digest.DigestUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebSubscriberLoginTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            // start returns the running server's URL if it is already up, so classes that start it
            // again get the same address.
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        }

        @AfterClass @JvmStatic
        fun stopBackend() {
            BackendStandIn.stop()
            // Cleared so the property does not carry over into test classes run afterwards.
            System.clearProperty(ApiClientProvider.BASE_URL_PROPERTY)
        }
    }


    /** Logs in on the screen and returns the toast it shows, or null when it closes without one. */
    private fun login(username: String, password: String): String? {
        // Without this, a toast from an earlier login in the same test would be read as this
        // login's answer.
        ShadowToast.reset()
        val activity = Robolectric.setupActivity(WebSubscriberLoginActivity::class.java)
        activity.findViewById<EditText>(R.id.etUsername).setText(username)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        // Either outcome ends the wait: an error toast, or the activity finishing after a
        // successful login.
        waitFor { ShadowToast.getLatestToast() != null || activity.isFinishing }
        if (activity.isFinishing) assertEquals(SuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Null when no toast was shown, which callers read as a successful login.
        return ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }
    }

    @Test
    fun loginChecksTheWebSubscription() {
        val res = RuntimeEnvironment.getApplication().resources
        // BackendStandIn answers webSubscriber "0" unless the user exists and the password
        // parameter equals, ignoring case, the MD5 hex of the stored password.
        assertEquals(res.getString(R.string.invalid_login_failed), login("websub", ""))
        assertEquals(res.getString(R.string.invalid_login_failed), login("websub", "wrong"))
        // the login's answer (a web subscriber) is no access: only the check's answer is
        val access = mutableListOf<Boolean>()
        // Records the access value at every preference write, so a grant that is made and then
        // withdrawn during the login is still caught.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> access += AppSession.hasTop20Access() }
        AppSession.store.registerOnSharedPreferenceChangeListener(listener)
        assertEquals(res.getString(R.string.in_app_subscription_inactive_error), login("lapsed", "lapsed-pass-3"))
        AppSession.store.unregisterOnSharedPreferenceChangeListener(listener)
        // Fails if no preference was written at all, or if access was true at any write.
        assertFalse(access.isEmpty() || true in access)
        assertFalse(AppSession.getInstance().isWebSubscriber())

        // A null answer means the screen finished without a toast, after SuccessActivity was
        // started, as login asserts.
        assertEquals(null, login("websub", "web-pass-1"))
        assertTrue(AppSession.getInstance().isWebSubscriber())
        val tab = Robolectric.setupActivity(SubscriptionContainerActivity::class.java)
        // The container screen is expected to show the stored web-subscriber state on its
        // web-login button.
        assertEquals(res.getString(R.string.text_logged_in_via_web), tab.findViewById<Button>(R.id.btnWebLogin).text)
    }

    @Test
    fun jobRecheckUpdatesTheStoredAccess() {
        AppSession.webUsername = "websub"
        // BackendStandIn's check compares the password it receives with the MD5 hex of the stored
        // password, so the session holds the hash here.
        AppSession.webPassword = DigestUtils.md5Hex("web-pass-1")
        // onStartJob is called directly with null parameters instead of scheduling the job.
        Robolectric.setupService(WebSubsCheckJobService::class.java).onStartJob(null)
        waitFor { AppSession.webAccess }
    }
}
