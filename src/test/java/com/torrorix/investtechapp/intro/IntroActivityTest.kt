package com.torrorix.investtechapp.intro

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
    fun showsThePagesAndFinishingRecordsTheIntroAsDone() {
        val activity = Robolectric.setupActivity(IntroActivity::class.java)
        val root = activity.findViewById<android.view.View>(R.id.fragment_container)
        val texts = ArrayList<android.view.View>()
        root.findViewsWithText(texts, activity.getString(R.string.intro_title_1), android.view.View.FIND_VIEWS_WITH_TEXT)
        assertTrue(texts.any { it is TextView })
        assertFalse(AppSession.preferences().hasCompletedIntro())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuItemNext))
        assertTrue(activity.isFinishing)
        assertTrue(AppSession.preferences().hasCompletedIntro())
    }
}
