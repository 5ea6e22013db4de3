/*
 * Checks that IntroActivity shows its first page, and that choosing Next finishes the screen and
 * records the intro as completed in the app's preferences.
 */
package com.torrorix.investtechapp.intro

import android.view.View
import android.widget.TextView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    @Test
    fun showsThePagesAndFinishingRecordsTheIntroAsDone() = Robolectric.buildActivity(IntroActivity::class.java).use {
        val activity = it.setup().get()
        val shown = ArrayList<View>()
        activity.findViewById<View>(R.id.fragment_container)
                .findViewsWithText(shown, activity.getString(R.string.intro_title_1), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(shown.any { view -> view is TextView })
        assertFalse(AppSession.preferences().hasCompletedIntro())

        // A fake menu item carrying only the id is enough to reach the activity's handler.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuItemNext))
        assertTrue(activity.isFinishing)
        assertTrue(AppSession.preferences().hasCompletedIntro())
    }
}
