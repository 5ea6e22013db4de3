/*
 * Types queries into SearchActivity backed by BackendStandIn and checks the rows and status text
 * that come back. It also covers the market switch through the category spinner, opening a chart
 * for a tapped company and the recent-searches list shown after clearing. Results arrive
 * asynchronously, so waitForList keeps running the main looper until the list and the status match
 * or ten seconds pass. It then asserts both, so a timeout fails with readable values.
 */
package com.torrorix.investtechapp.search

import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.charts.ChartsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        }
    }

    /**
     * JUnit makes a new instance for each test method, so every test starts from a freshly set up
     * activity.
     */
    private val activity = Robolectric.setupActivity(SearchActivity::class.java)
    private val etSearch = activity.findViewById<EditText>(R.id.etSearch)
    private val rvSearch = activity.findViewById<RecyclerView>(R.id.rvSearch)
    private val tvStatus = activity.findViewById<TextView>(R.id.tvStatus)

    private fun names(): List<String> {
        // A measure and layout pass makes the RecyclerView bind rows for its current data; without
        // it childCount would not reflect new results.
        rvSearch.measure(0, 0)
        rvSearch.layout(0, 0, 1000, 2000)
        return (0 until rvSearch.childCount).map { rvSearch.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    /** Runs the main looper until the list shows [expected] and the status [status]. */
    private fun waitForList(expected: List<String>, status: Int) {
        val end = System.currentTimeMillis() + 10_000
        // Both the names and the status must match; the 10 ms sleep gives background work time to
        // deliver results between idles.
        while ((names() != expected || tvStatus.text != activity.getString(status)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked again after the loop so a timeout fails showing expected and actual values.
        assertEquals(expected, names())
        assertEquals(activity.getString(status), tvStatus.text)
    }

    @Test
    fun searchFindsCompaniesOfTheMarketAndKeepsTappedOnesAsRecent() {
        // the selected market (London by default), then Paris from the category list
        etSearch.setText("ma")
        // BackendStandIn's search keeps companies whose name or ticker contains the text, ignoring
        // case, within the market parameter.
        waitForList(listOf("Ashdown Pharma"), R.string.search_prompt)
        val spCategory = activity.findViewById<Spinner>(R.id.spCategory)
        // Invokes the selection listener directly, with a null view, so the new market applies
        // without waiting for a spinner callback.
        spCategory.onItemSelectedListener!!.onItemSelected(spCategory, null, 2, 2)
        waitForList(listOf("Maritel Telecom"), R.string.search_prompt)

        etSearch.setText("zzz")
        // An empty result must switch the status to no_results instead of leaving the prompt.
        waitForList(emptyList(), R.string.no_results)

        etSearch.setText("maritel")
        waitForList(listOf("Maritel Telecom"), R.string.search_prompt)
        rvSearch.getChildAt(0).performClick()
        val chart = shadowOf(activity).nextStartedActivity
        assertEquals(ChartsActivity::class.java.name, chart.component!!.className)
        // company_id travels as a string extra; this is the id expected for the tapped row.
        assertEquals("20003", chart.getStringExtra("company_id"))

        // clearing shows the recent searches
        val clear = shadowOf(activity).optionsMenu.findItem(R.id.action_clear_search)
        assertTrue(clear.isVisible)
        activity.onOptionsItemSelected(clear)
        assertEquals("", etSearch.text.toString())
        // The tapped company now appears under recent_searches, which shows the tap was recorded.
        waitForList(listOf("Maritel Telecom"), R.string.recent_searches)
    }
}
