/*
 * Robolectric tests for the smaller screens: the web page, the theme chooser, the success
 * animation and the app message. Each test builds its activity through a controller inside use, so
 * the activity is destroyed when the block ends. The After hook stores light and applies its night
 * mode again, so a dark test cannot leak into the next one. The assertions read views, the action
 * bar title, the WebView's last loaded URL and isFinishing.
 */
package com.torrorix.investtechapp

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torrorix.investtechapp.utils.ThemeManager
import com.torrorix.investtechapp.utils.ThemeManager.ThemeMode
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Each test closes (destroys) its screens: a live screen from an earlier test would be recreated
 * when the night mode changes.
 */
@RunWith(RobolectricTestRunner::class)
class CoreScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The stored theme, with its night mode applied as on a running app's later screens */
    private fun useTheme(mode: ThemeMode) {
        ThemePreferences.save(mode)
        ThemeManager.applyNightMode(mode)
    }

    @After
    fun lightAgain() = useTheme(ThemeMode.LIGHT)

    /**
     * Builds the activity without creating it, and each test calls setup to run it up to resumed.
     * The URL already carries a query, which decides how the dark test's parameter is joined.
     */
    private fun webActivity() = Robolectric.buildActivity(WebActivity::class.java,
            Intent(context, WebActivity::class.java).putExtra("title", "Terms").putExtra("url", "http://localhost/page?a=b"))

    @Test
    fun webActivityShowsThePageWithItsTitleAndCloses() = webActivity().use {
        val activity = it.setup().get()
        assertEquals("Terms", activity.supportActionBar!!.title)
        assertEquals("http://localhost/page?a=b", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webActivityAsksForTheDarkPageUnderTheDarkTheme() {
        useTheme(ThemeMode.DARK)
        webActivity().use {
            val webView = it.setup().get().findViewById<WebView>(R.id.webView)
            // Under the dark theme, theme=1 is appended with an ampersand because the URL already
            // has a query.
            assertEquals("http://localhost/page?a=b&theme=1", shadowOf(webView).lastLoadedUrl)
        }
    }

    @Test
    fun chooseThemeRestylesOnAChipAndDoneSavesIt() = Robolectric.buildActivity(ChooseThemeActivity::class.java).use {
        val activity = it.setup().get()
        // Picking rbTheme0 restyles the root at once to the dark toolbar colour, before anything
        // is saved.
        activity.findViewById<View>(R.id.rbTheme0).performClick()
        val background = activity.findViewById<LinearLayout>(R.id.llRoot).background as ColorDrawable
        assertEquals(ContextCompat.getColor(context, R.color.colorToolbarDark), background.color)

        // Only Done stores the chosen theme and closes the screen.
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(ThemePreferences.load(context).isDark)
    }

    @Test
    fun chooseThemeBackSavesLight() = Robolectric.buildActivity(ChooseThemeActivity::class.java).use {
        // Dark is stored before setup, so the later assertion shows that back overwrote it with
        // light even though the dark chip was picked.
        ThemePreferences.save(ThemeMode.DARK)
        val activity = it.setup().get()
        activity.findViewById<View>(R.id.rbTheme0).performClick()
        activity.onBackPressed()
        assertFalse(ThemePreferences.load(context).isDark)
    }

    @Test
    fun successShowsItsTitleAndClosesAfterTheAnimation() = Robolectric.buildActivity(SuccessActivity::class.java,
            Intent(context, SuccessActivity::class.java).putExtra("title", "Welcome")).use {
        val activity = it.setup().get()
        assertEquals("Welcome", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertFalse(activity.isFinishing)

        // Moves the main looper clock on by 2.5 seconds and runs the delayed close, which was not
        // yet due right after setup.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun appMessageClosesOnGotIt() = Robolectric.buildActivity(AppMessageActivity::class.java).use {
        val activity = it.setup().get()
        // A click on fabGotIt alone finishes the screen.
        activity.findViewById<View>(R.id.fabGotIt).performClick()
        assertTrue(activity.isFinishing)
    }
}
