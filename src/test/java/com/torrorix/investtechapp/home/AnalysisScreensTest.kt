/*
 * Exercises the home analysis screens in turn from one table, screens, against the server that
 * BackendStandIn starts; its address is kept in backend so tests can switch between online and
 * offline. open builds a screen from its intent, taking the class from the intent's component, and
 * waits until the list has the expected rows and the row to tap is laid out. The tests tap rows
 * and compare the started intent, rendered by started. They force refresh and retry, with
 * setOnline switching both the base URL and the active network, and drive today's-signals
 * scrolling and indices-evaluation sorting directly.
 */
package com.torrorix.investtechapp.home

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendStandIn
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.TodaysSignalsResponse
import com.torrorix.investtechapp.home.indices_analysis.IndicesAnalysisActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity.SortOption
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationAdapter
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsViewModel
import com.torrorix.investtechapp.home.top20.Top20Activity
import com.torrorix.investtechapp.home.web_tv.WebTvActivity
import com.torrorix.investtechapp.utils.DateUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnalysisScreensTest {

    companion object {
        /**
         * Read by the screens table when each test instance is built, which is after startBackend
         * has set it.
         */
        private lateinit var backend: String

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn.start()
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, backend)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            BackendStandIn.stop()
            System.clearProperty(ApiClientProvider.BASE_URL_PROPERTY)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** A screen on the stand-in's market 992: its list and rows, its offline text, and what tapping row [tap] opens. */
    private class Screen(val intent: Intent, val list: Int, val rows: Int, val offline: Int, val tap: Int, val opens: String)

    /**
     * bundleOf turns the pairs into Int extras, as the level and position of the commentary
     * drill-down need.
     */
    private fun intent(activity: Class<out Activity>, vararg extras: Pair<String, Int>) = Intent(app, activity).putExtras(bundleOf(*extras))

    /** The started activity and its extras, e.g. ".charts.ChartsActivity chart_mode=…, chart_type=…, company_id=…". */
    private fun started(intent: Intent?) = "${intent?.component?.shortClassName} " +
            intent?.extras?.run { keySet().sorted().joinToString { "$it=${get(it)}" } }

    /**
     * Expected text for a ChartsActivity start in the same sorted form; for example,
     * chart("90001", type = "top20") gives chart_mode=chart_mode_normal, chart_type=top20,
     * company_id=90001.
     */
    private fun chart(id: String, mode: String = "chart_mode_normal", type: String = "free") =
        ".charts.ChartsActivity chart_mode=$mode, chart_type=$type, company_id=$id"

    /**
     * The first entry leads to the second: tapping row 1 of the top-level commentary starts the
     * same activity with arg_level=2 and arg_selected_pos=0, which is exactly the second entry's
     * intent.
     */
    private val screens = listOf(
        Screen(intent(MarketCommentaryActivity::class.java), R.id.rvMarketCommentary, 2, R.string.no_internet_connection, 1,
            ".home.market_commentary.MarketCommentaryActivity arg_level=2, arg_selected_pos=0"),
        Screen(intent(MarketCommentaryActivity::class.java, "arg_level" to 2, "arg_selected_pos" to 0), R.id.rvMarketCommentary, 4,
            R.string.no_internet_connection, 2, chart("10003")),
        Screen(intent(TodaysSignalsActivity::class.java), R.id.rvTodaysSignals, 2,
            R.string.please_connect_to_the_internet_and_try_again, 1, chart("10003")),
        Screen(intent(IndicesAnalysisActivity::class.java), R.id.rvIndicesAnalysis, 3, R.string.no_internet_connection, 0,
            chart("90001", type = "top20")),
        Screen(intent(IndicesEvaluationActivity::class.java), R.id.rvIndicesEvaluation, 4, R.string.no_internet_connection, 1,
            chart("90003")),
        Screen(intent(Top20Activity::class.java), R.id.rvTop20, 4, R.string.error_no_internet, 0, chart("10001", mode = "chart_mode_top20")),
        Screen(intent(WebTvActivity::class.java), R.id.rvWebTv, 2, R.string.error_no_internet, 0,
            ".WebActivity title=Web TV, url=${backend}video.php?id=vid0001") // no video player app here: the web page
    )

    private fun waitFor(done: () -> Boolean) {
        // Ten seconds in nanoseconds. Each pass moves the looper clock on by 20 ms so delayed
        // posts run, and sleeps 10 ms of real time so network threads can deliver.
        val end = System.nanoTime() + 10_000_000_000
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // The final check makes a timeout fail with a message instead of returning quietly.
        assertTrue("timed out", done())
    }

    /** Starts the screen and waits until its list has its rows. */
    @Suppress("UNCHECKED_CAST")
    private fun open(screen: Screen): Activity {
        // Taking the class from the intent's component lets one table serve every screen type; the
        // unchecked cast is what the suppression covers.
        val type = Class.forName(screen.intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, screen.intent).setup().get()
        // The row count shows the data arrived, and a view holder at the tap position shows that
        // row is laid out and can be clicked.
        waitFor { list(activity, screen).run { adapter?.itemCount == screen.rows && findViewHolderForAdapterPosition(screen.tap) != null } }
        return activity
    }

    private fun list(activity: Activity, screen: Screen) = activity.findViewById<RecyclerView>(screen.list)

    /** Offline: no network, and the backend's address refuses connections. */
    private fun setOnline(online: Boolean, network: NetworkInfo?) {
        // Offline binds a server socket to a free loopback port and closes it at once through use.
        // This leaves an address where connections are refused, and the cleared network info below
        // fails the connectivity check as well.
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, if (online) backend else
            "http://${InetAddress.getLoopbackAddress().hostAddress}:${ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }}/")
        // Online puts back the NetworkInfo the test saved before going offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (online) network else null)
    }

    @Test
    fun eachScreenShowsItsRowsWithTheDateAndATapOpensTheNextScreen() {
        val header = app.getString(R.string.analysis_home_header_template, DateUtils.formatDate("2024-05-17"))
        for (screen in screens) {
            val activity = open(screen)
            // Screens without tvAnalysisDate skip the header check.
            activity.findViewById<TextView>(R.id.tvAnalysisDate)?.let { assertEquals(header, it.text.toString()) }
            // nextStartedActivity removes the intent it returns, so each screen's check sees only
            // its own start.
            list(activity, screen).findViewHolderForAdapterPosition(screen.tap)!!.itemView.performClick()
            assertEquals(screen.opens, started(shadowOf(activity).nextStartedActivity))
        }
    }

    @Test
    fun refreshAndRetryLoadAgainAndTheErrorPanelFollowsTheResult() {
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        for (screen in screens) {
            val activity = open(screen)
            val llError = activity.findViewById<View>(R.id.llError)
            // The error panel starts hidden after a good load.
            assertNotEquals(View.VISIBLE, llError.visibility)

            // offline: a pull to refresh loads again, fails, and shows the error panel with the offline text
            setOnline(false, network)
            // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection
            // and called directly, as a pull gesture would call it.
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor { llError.visibility == View.VISIBLE }
            // Each screen has its own offline text, given by the table's offline resource.
            assertEquals(app.getString(screen.offline), activity.findViewById<TextView>(R.id.tvErrorText).text.toString())
            // The disclaimer is hidden while the error shows and returns after a good load.
            assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.vDisclaimer).visibility)

            // back online: retry loads again and the good result hides the panel
            setOnline(true, network)
            activity.findViewById<View>(R.id.btnRetry).performClick()
            // Waiting on isRefreshing as well ensures the refresh has ended, not only that the
            // panel is hidden.
            waitFor { llError.visibility != View.VISIBLE && !swipe.isRefreshing }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vDisclaimer).visibility)
            assertEquals(screen.rows, list(activity, screen).adapter!!.itemCount)
        }
    }

    @Test
    fun todaysSignalsBringsTheTappedRowIntoView() {
        // arg_position 8 asks the screen to bring row 8 into view, a row that exists only after
        // the list is widened below.
        val activity = Robolectric.buildActivity(TodaysSignalsActivity::class.java,
            intent(TodaysSignalsActivity::class.java, "arg_position" to 8)).setup().get()
        // The view model's LiveData is cast to MutableLiveData so the test can set its own value.
        val signals = TodaysSignalsViewModel.getInstance(activity).getTodaysSignals() as MutableLiveData
        waitFor { signals.value != null }
        // ten signals instead of the stand-in's two
        val loaded = signals.value!!.data!!
        // Alternates the two loaded signals, so for example index 8 takes signalList[0] because 8
        // % 2 is 0.
        val ten = List(10) { loaded.signalListObject.signalList[it % 2] }
        // Setting the value hands the ten rows to the screen's observer, which must rebind the
        // list and then scroll to row 8.
        signals.value = Resource.success(loaded.copy(signalListObject = TodaysSignalsResponse.SignalList(ten)))
        val list = activity.findViewById<RecyclerView>(R.id.rvTodaysSignals)
        // Passes once row 8 has a view holder with some part on screen.
        waitFor { list.findViewHolderForAdapterPosition(8)?.itemView?.getGlobalVisibleRect(Rect()) == true }
    }

    @Test
    fun indicesEvaluationSortsByEachOptionAndReopensWithTheLastOne() {
        // The four rows are a header followed by three indices.
        val screen = screens.first { it.list == R.id.rvIndicesEvaluation }
        // the stand-in's indices 9000x in the order each option gives (options in declared order), by last digit
        val orders = listOf("312", "321", "312", "312", "321", "321")
        fun order(activity: Activity): String {
            // Row 0 is the header, whose index field reads Index. The rest are reduced to the last
            // digit of their companyId, so 90003, 90001 and 90002 give "312".
            val items = (list(activity, screen).adapter as IndicesEvaluationAdapter).items
            assertEquals("Index", items[0].index)
            return items.drop(1).joinToString("") { it.companyId.takeLast(1) }
        }

        // a choice made after a failed first load, when there is nothing to sort, is taken without a crash
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        setOnline(false, network)
        val failed = Robolectric.buildActivity(IndicesEvaluationActivity::class.java, screen.intent).setup().get()
        // The sort is chosen only after the error panel shows, so the list has no data to sort.
        waitFor { failed.findViewById<View>(R.id.llError).visibility == View.VISIBLE }
        shadowOf(failed).clickMenuItem(R.id.sort_indices)
        // Sheet rows follow SortOption's declared order, so an option's ordinal is its row index.
        sheetRows().getChildAt(SortOption.INDEX.ordinal).performClick()
        setOnline(true, network)

        var activity = open(screen)
        // A fresh screen starts in the default order.
        assertEquals("312", order(activity))
        for (option in SortOption.values()) {
            shadowOf(activity).clickMenuItem(R.id.sort_indices)
            // The sheet lists one row per option every time it opens.
            assertEquals(SortOption.values().size, sheetRows().childCount)
            sheetRows().getChildAt(option.ordinal).performClick()
            assertEquals(orders[option.ordinal], order(activity))
        }
        // the header's sort action opens the same sheet
        sortAction(activity).performClick()
        // MEDIUM_TERM is picked last, so the reopened screen below must restore it.
        sheetRows().getChildAt(SortOption.MEDIUM_TERM.ordinal).performClick()

        // A new instance reads the stored choice, and both its order and the header label reflect
        // MEDIUM_TERM.
        activity = open(screen)
        assertEquals(orders[SortOption.MEDIUM_TERM.ordinal], order(activity))
        assertEquals(app.getString(R.string.sort_by, app.getString(R.string.medium_indices_screen)), sortAction(activity).text.toString())
        sortAction(activity).performClick()
        // The chosen row carries an end drawable, index 2 in the left, top, right, bottom order of
        // compoundDrawables.
        assertTrue((sheetRows().getChildAt(SortOption.MEDIUM_TERM.ordinal) as TextView).compoundDrawables[2] != null)
    }

    /**
     * The sheet's content is the first child of the design_bottom_sheet container, and its
     * children are the option rows.
     */
    private fun sheetRows() = (ShadowDialog.getLatestDialog() as BottomSheetDialog)
        .findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0) as ViewGroup

    private fun sortAction(activity: Activity): TextView {
        val list = activity.findViewById<RecyclerView>(R.id.rvIndicesEvaluation)
        // The header row may not be laid out yet, so it is awaited before use.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tvSort)
    }
}
