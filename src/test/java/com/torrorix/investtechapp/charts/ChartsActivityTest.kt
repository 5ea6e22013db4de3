/*
 * Drives ChartsActivity under Robolectric against the server that BackendStandIn starts. Its
 * address goes into ApiClientProvider's base URL property for the whole class and is cleared
 * afterwards. Each test builds the screen for company 10001 through open, which waits for the
 * header to load. It then works the options menu through click and any AlertDialog through dialog
 * and press, and both idle the main looper so posted work runs before the asserts. Favourites and
 * notes are checked in AppSession's favorite DAO. Sharing is checked through the chooser intent,
 * and the landscape switch through accelerometer events that start BlackChartActivity.
 */
package com.torrorix.investtechapp.charts

import com.torrorix.investtechapp.waitFor
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendStandIn
import com.google.android.material.tabs.TabLayout
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.charts.black_chart.BlackChartActivity
import com.torrorix.investtechapp.database.models.Favorite
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChartsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before any activity is built, so every screen in this class loads from the
            // address that start returns.
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            // Stops the server, then removes the property so later test classes do not get an
            // address that no longer answers.
            BackendStandIn.stop()
            System.clearProperty(ApiClientProvider.BASE_URL_PROPERTY)
        }
    }

    /**
     * The Robolectric application, used as the context for intents and system services.
     */
    private val app = RuntimeEnvironment.getApplication()


    /** Opens company 10001 of the stand-in's data and waits until it has loaded. */
    private fun open(mode: String = "chart_mode_normal"): ChartsActivity {
        // createIntent takes the context, the company id and a chart mode string; setup runs
        // create, start and resume, so the menu and views exist before the wait.
        val activity = Robolectric.buildActivity(ChartsActivity::class.java,
            ChartsActivity.createIntent(app, "10001", mode)).setup().get()
        // Waits until the header starts with the loaded name and ticker, so callers see the screen
        // after its data arrived rather than its empty first state.
        waitFor { activity.findViewById<TextView>(R.id.tvCompanyName).text.startsWith("Lumen Brick plc (LBR)") }
        return activity
    }

    private fun click(activity: ChartsActivity, item: Int) {
        // Fires the item as if the user chose it, then runs what is queued on the main looper, so
        // dialogs, toasts and DAO writes posted by the handler have happened before the caller
        // asserts.
        shadowOf(activity).clickMenuItem(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the most recent dialog shown anywhere, so callers must open the dialog they want
     * just before calling this.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        // Clicks a button of the latest dialog, such as BUTTON_POSITIVE, then idles so its
        // listener's effects can be seen.
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensCompanyWithTabsNamePriceAndChart() {
        val activity = open()
        // The normal mode shows a single tab, while the top-20 mode opened at the end of this test
        // shows three.
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // The price text begins with the price, two spaces, then the day's change.
        assertTrue(activity.findViewById<TextView>(R.id.tvPrice).text.startsWith("412.50  +1.5%"))
        // The chart image arrives after the text, so it is awaited separately.
        waitFor { activity.findViewById<ImageView>(R.id.ivChart).drawable != null }
        assertEquals(3, open("chart_mode_top20").findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun heartAddsAndRemovesFavouriteAsksWithNoteAndRefusesThe51st() {
        val dao = AppSession.favoriteDao()
        var activity = open()
        // With no saved favourite, the heart adds one at once and a second press removes it, with
        // no dialog either way.
        click(activity, R.id.action_favorite)
        assertNotNull(dao.findByCompanyId("10001"))
        click(activity, R.id.action_favorite)
        assertNull(dao.findByCompanyId("10001"))

        // The fourth and fifth arguments are the note and its timestamp, as the equality check in
        // AppDbTest shows.
        dao.save(Favorite("Lumen Brick plc", "10001", "LBR", "a note", "1"))
        // Reopened so the screen reads the new row.
        activity = open()
        click(activity, R.id.action_favorite)
        // Removing a favourite that has a note asks for confirmation, and the positive button
        // deletes it.
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(dao.findByCompanyId("10001"))

        (1..50).forEach { dao.save(Favorite("Company $it", "$it", "C$it")) }
        // With 50 other favourites stored the cap is reached, so the heart adds nothing and shows
        // the limit toast.
        click(activity, R.id.action_favorite)
        assertNull(dao.findByCompanyId("10001"))
        assertEquals("Maximum favorites you can add is 50. Delete old ones to add more.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noteIsSavedWithItsTimeAndShownNextTime() {
        val activity = open()
        // The company is not a favourite yet; saving a note creates its favourite row.
        click(activity, R.id.action_notes)
        dialog().findViewById<EditText>(R.id.etNote)!!.setText("Watch 405")
        press(DialogInterface.BUTTON_POSITIVE)
        val favorite = AppSession.favoriteDao().findByCompanyId("10001")!!
        assertEquals("Watch 405", favorite.note)
        // noteTimestamp holds epoch milliseconds as a string, checked to lie within one minute of
        // now.
        assertTrue(Math.abs(favorite.noteTimestamp.toLong() - System.currentTimeMillis()) < 60_000)

        // Opening notes again prefills the saved text and shows a last-modified line.
        click(activity, R.id.action_notes)
        assertEquals("Watch 405", dialog().findViewById<EditText>(R.id.etNote)!!.text.toString())
        assertTrue(dialog().findViewById<TextView>(R.id.tvLastModified)!!.text.startsWith("Last modified: "))
    }

    @Test
    fun shareHandsTheMessageWithTheLinkToAShareIntentOrShowsTheError() {
        val activity = open()
        click(activity, R.id.action_share_analysis)
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent carrying the message
        // text.
        val chooser = shadowOf(activity).nextStartedActivity
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("See the analysis of Lumen Brick plc: https://link.example.com/chart?CompanyID=10001"))

        // With no active network the link cannot be made, so nothing is started and the
        // failed_invest_short_link toast is shown instead.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(activity, R.id.action_share_analysis)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(app.getString(R.string.failed_invest_short_link), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun landscapeOpensTheBlackChartWhichTogglesItsStyleAndCloses() {
        // The accelerometer is added before the activity opens, so the activity can find it when
        // it registers its listener.
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val activity = open()
        // two readings in landscape within the listener's 300 ms
        listOf(0f, 0.5f).forEach {
            // A reading of 9.8 on the x axis puts gravity along the device's side, that is,
            // landscape.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(9.8f, it, 0f)).build())
        }
        // The landscape switch starts BlackChartActivity; its intent is reused below to build that
        // screen twice.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BlackChartActivity::class.java.name, intent.component!!.className)

        val black = Robolectric.buildActivity(BlackChartActivity::class.java, intent).setup().get()
        assertEquals("Lumen Brick plc (LBR)", black.findViewById<TextView>(R.id.tvBCName).text.toString())
        // The style is read before the toggle, so the check holds whichever style an earlier run
        // left.
        val wasBlack = AppSession.preferences().isChartStyleBlack
        black.findViewById<View>(R.id.fabToggleChartStyle).performClick()
        assertEquals(!wasBlack, AppSession.preferences().isChartStyleBlack)
        // A fresh instance reads the stored style: a white background after switching away from
        // black, black otherwise.
        val again = Robolectric.buildActivity(BlackChartActivity::class.java, intent).setup().get()
        val background = (again.findViewById<View>(R.id.flChart).background as ColorDrawable).color
        assertEquals(if (wasBlack) Color.WHITE else Color.BLACK, background)
        // The close icon finishes the activity.
        again.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(again.isFinishing)
    }
}
