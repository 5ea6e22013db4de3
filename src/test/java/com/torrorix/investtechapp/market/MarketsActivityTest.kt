/*
 * Runs a sync against BackendStandIn to fill the market list, then follows the newsletter screen's
 * market field into MarketsActivity. It picks the second row and checks that the choice is stored
 * in the session and shown back on the newsletter screen. The default market is expected to read
 * "London", and the list order to be London, Paris, Focus.
 */
package com.torrorix.investtechapp.market

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.settings.NewsletterActivity
import com.torrorix.investtechapp.utils.SyncManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketsActivityTest {

    @Test
    fun chosenSyncedMarketIsStoredAndShownOnTheNewsletterScreen() {
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        // runBlocking waits for the suspending sync, so the markets are stored before any screen
        // reads them.
        runBlocking { SyncManager.getInstance(RuntimeEnvironment.getApplication()).sync() }

        val newsletter = Robolectric.setupActivity(NewsletterActivity::class.java)
        val tvMarketName = newsletter.findViewById<TextView>(R.id.tvMarketName)
        assertTrue(tvMarketName.text.startsWith("London "))
        tvMarketName.performClick()
        // The intent recorded by the click builds MarketsActivity, so the screen gets the same
        // extras the newsletter screen passed.
        val markets = Robolectric.buildActivity(MarketsActivity::class.java, shadowOf(newsletter).nextStartedActivity).setup().get()

        val rvMarkets = markets.findViewById<RecyclerView>(R.id.rvMarkets)
        // Forces a layout pass so the RecyclerView binds its rows; the 1000 by 2000 bounds leave
        // room for all three.
        rvMarkets.measure(0, 0)
        rvMarkets.layout(0, 0, 1000, 2000)
        val rows = (0 until rvMarkets.childCount).map { rvMarkets.getChildAt(it) }
        assertEquals(listOf("London", "Paris", "Focus"), rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() })

        rows[1].performClick()
        assertTrue(markets.isFinishing)
        // The row tap stores the market code in the session, and the newsletter screen, still
        // alive, updates its label.
        assertEquals("993", AppSession.marketCode)
        assertTrue(tvMarketName.text.startsWith("Paris "))
    }
}
