package com.torrorix.investtechapp.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.torrorix.investtechapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimerActivityTest {
    private fun answer(button: Int): Int {
        val intent = Intent(ApplicationProvider.getApplicationContext(), DisclaimerActivity::class.java)
                .putExtra("show_as_prompt", true)
        val activity = Robolectric.buildActivity(DisclaimerActivity::class.java, intent).setup().get()
        activity.findViewById<View>(button).performClick()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultCode
    }

    @Test
    fun promptReturnsTheAnswer() {
        assertEquals(Activity.RESULT_OK, answer(R.id.btnAgree))
        assertEquals(Activity.RESULT_CANCELED, answer(R.id.btnDecline))
    }

    @Test
    fun plainDisclaimerHidesTheButtons() {
        val activity = Robolectric.setupActivity(DisclaimerActivity::class.java)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llAgreeDisagree).visibility)
    }
}
