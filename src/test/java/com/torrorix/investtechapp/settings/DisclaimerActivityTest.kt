/*
 * Opens DisclaimerActivity both as a prompt and as a plain page. As a prompt, Agree and Decline
 * each finish it and return RESULT_OK or RESULT_CANCELED. As a plain page, the agree and decline
 * row is gone.
 */
package com.torrorix.investtechapp.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import com.torrorix.investtechapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimerActivityTest {
    private fun answer(button: Int): Int {
        val intent = Intent(RuntimeEnvironment.getApplication(), DisclaimerActivity::class.java)
                .putExtra("show_as_prompt", true)
        // Each call builds a fresh activity, so the two answers in one test share no state; use
        // closes the controller when the block ends.
        return Robolectric.buildActivity(DisclaimerActivity::class.java, intent).use {
            val activity = it.setup().get()
            activity.findViewById<View>(button).performClick()
            assertTrue(activity.isFinishing)
            // The result code is read from the shadow, because no calling activity exists to
            // receive it.
            shadowOf(activity).resultCode
        }
    }

    @Test
    fun promptReturnsTheAnswer() {
        assertEquals(Activity.RESULT_OK, answer(R.id.btnAgree))
        assertEquals(Activity.RESULT_CANCELED, answer(R.id.btnDecline))
    }

    @Test
    fun plainDisclaimerHidesTheButtons() = Robolectric.buildActivity(DisclaimerActivity::class.java).use {
        assertEquals(View.GONE, it.setup().get().findViewById<View>(R.id.llAgreeDisagree).visibility)
    }
}
