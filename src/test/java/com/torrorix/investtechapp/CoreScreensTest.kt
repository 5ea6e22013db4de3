package com.torrorix.investtechapp

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.chip.Chip
import com.torrorix.investtechapp.utils.ThemeManager.ThemeMode
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreScreensTest {
    private val context = ApplicationProvider.getApplicationContext<InvestTechApp>()

    private fun webActivity() = Robolectric.buildActivity(WebActivity::class.java,
            Intent(context, WebActivity::class.java).putExtra("title", "Terms").putExtra("url", "http://localhost/page?a=b"))
            .setup().get()

    @Test
    fun webActivityShowsThePageWithItsTitleAndCloses() {
        ThemePreferences.save(ThemeMode.LIGHT)
        val activity = webActivity()
        assertEquals("Terms", activity.supportActionBar!!.title)
        assertEquals("http://localhost/page?a=b", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webActivityAsksForTheDarkPageUnderTheDarkTheme() {
        ThemePreferences.save(ThemeMode.DARK)
        val activity = webActivity()
        assertEquals("http://localhost/page?a=b&theme=1", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun chooseThemeRestylesOnAChipAndDoneSavesIt() {
        val activity = Robolectric.setupActivity(ChooseThemeActivity::class.java)
        val root = activity.findViewById<LinearLayout>(R.id.llRoot)
        activity.findViewById<Chip>(R.id.rbTheme0).performClick()
        assertEquals(ContextCompat.getColor(context, R.color.colorToolbarDark), (root.background as ColorDrawable).color)

        activity.findViewById<AppCompatImageButton>(R.id.btnDone).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(ThemePreferences.load(context).isDark)
    }

    @Test
    fun chooseThemeBackSavesLight() {
        ThemePreferences.save(ThemeMode.DARK)
        val activity = Robolectric.setupActivity(ChooseThemeActivity::class.java)
        activity.findViewById<Chip>(R.id.rbTheme0).performClick()
        activity.onBackPressed()
        assertFalse(ThemePreferences.load(context).isDark)
    }

    @Test
    fun successShowsItsTitleAndClosesAfterTheAnimation() {
        val activity = Robolectric.buildActivity(SuccessActivity::class.java,
                Intent(context, SuccessActivity::class.java).putExtra("title", "Welcome")).setup().get()
        assertEquals("Welcome", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertFalse(activity.isFinishing)

        ShadowLooper.idleMainLooper(Duration.ofMillis(2500))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun appMessageClosesOnGotIt() {
        val activity = Robolectric.setupActivity(AppMessageActivity::class.java)
        activity.findViewById<View>(R.id.fabGotIt).performClick()
        assertTrue(activity.isFinishing)
    }
}
