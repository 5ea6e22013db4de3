package com.torrorix.investtechapp.home

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendStandIn
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.home.indices_analysis.IndicesAnalysisActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity.SortOption
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationAdapter
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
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

    /** A screen of the stand-in's market 992: its list, row count, offline text, and where tapping [tap] leads. */
    private class Screen(val intent: Intent, val list: Int, val rows: Int, val offline: Int, val tap: Int, val opens: (Intent) -> Boolean)

    private fun intent(activity: Class<out Activity>) = Intent(app, activity)

    private fun chart(companyId: String, mode: String = "chart_mode_normal", type: String = "free") = { it: Intent ->
        it.component?.className == ChartsActivity::class.java.name && it.getStringExtra("company_id") == companyId &&
                it.getStringExtra("chart_mode") == mode && it.getStringExtra("chart_type") == type
    }

    private val screens = listOf(
        Screen(intent(MarketCommentaryActivity::class.java), R.id.rvMarketCommentary, 2, R.string.no_internet_connection, 1) {
            it.component?.className == MarketCommentaryActivity::class.java.name &&
                    it.getIntExtra("arg_level", 0) == 2 && it.getIntExtra("arg_selected_pos", -1) == 0
        },
        Screen(intent(MarketCommentaryActivity::class.java).putExtra("arg_level", 2).putExtra("arg_selected_pos", 0),
            R.id.rvMarketCommentary, 4, R.string.no_internet_connection, 2, chart("10003")),
        Screen(intent(TodaysSignalsActivity::class.java), R.id.rvTodaysSignals, 2,
            R.string.please_connect_to_the_internet_and_try_again, 1, chart("10003")),
        Screen(intent(IndicesAnalysisActivity::class.java), R.id.rvIndicesAnalysis, 3, R.string.no_internet_connection, 0,
            chart("90001", type = "top20")),
        Screen(intent(IndicesEvaluationActivity::class.java), R.id.rvIndicesEvaluation, 4, R.string.no_internet_connection, 1,
            chart("90003")),
        Screen(intent(Top20Activity::class.java), R.id.rvTop20, 4, R.string.error_no_internet, 0,
            chart("10001", mode = "chart_mode_top20")),
        Screen(intent(WebTvActivity::class.java), R.id.rvWebTv, 2, R.string.error_no_internet, 0) {
            it.component?.className == WebActivity::class.java.name && it.getStringExtra("url") == "${backend}video.php?id=vid0001"
        }
    )

    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /** Starts the screen and waits until its list has its rows. */
    @Suppress("UNCHECKED_CAST")
    private fun open(screen: Screen): Activity {
        val type = Class.forName(screen.intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, screen.intent).setup().get()
        waitFor { list(activity, screen).findViewHolderForAdapterPosition(screen.rows - 1) != null }
        return activity
    }

    private fun list(activity: Activity, screen: Screen) = activity.findViewById<RecyclerView>(screen.list)

    /** Offline: no network, and the backend's address refuses connections. */
    private fun setOnline(online: Boolean, network: NetworkInfo?) {
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, if (online) backend else
            "http://127.0.0.1:${ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }}/")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (online) network else null)
    }

    @Test
    fun eachScreenShowsItsRowsWithTheDateAndATapOpensTheNextScreen() {
        val header = app.getString(R.string.analysis_home_header_template, DateUtils.formatDate("2024-05-17"))
        for (screen in screens) {
            val activity = open(screen)
            val list = list(activity, screen)
            assertEquals(screen.rows, list.adapter!!.itemCount)
            activity.findViewById<TextView>(R.id.tvAnalysisDate)?.let { assertEquals(header, it.text.toString()) }

            list.findViewHolderForAdapterPosition(screen.tap)!!.itemView.performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertTrue("${screen.intent.component} opened $next ${next?.extras}", screen.opens(next))
        }
    }

    @Test
    fun refreshAndRetryLoadAgainAndTheErrorPanelFollowsTheResult() {
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        for (screen in screens) {
            val activity = open(screen)
            val llError = activity.findViewById<View>(R.id.llError)
            assertNotEquals(View.VISIBLE, llError.visibility)

            // offline: a pull to refresh loads again, fails, and shows the error panel with the offline text
            setOnline(false, network)
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor { llError.visibility == View.VISIBLE }
            assertEquals(app.getString(screen.offline), activity.findViewById<TextView>(R.id.tvErrorText).text.toString())
            assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.vDisclaimer).visibility)

            // back online: retry loads again and the good result hides the panel
            setOnline(true, network)
            activity.findViewById<View>(R.id.btnRetry).performClick()
            waitFor { llError.visibility != View.VISIBLE && !swipe.isRefreshing }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vDisclaimer).visibility)
            assertEquals(screen.rows, list(activity, screen).adapter!!.itemCount)
        }
    }

    @Test
    fun indicesEvaluationSortsByEachOptionAndReopensWithTheLastOne() {
        val screen = screens.first { it.list == R.id.rvIndicesEvaluation }
        // the stand-in's indices 9000x in the order each option gives, as their last digits
        val orders = mapOf(SortOption.INDEX to "312", SortOption.CLOSE to "321", SortOption.CHANGE to "312",
            SortOption.SHORT_TERM to "312", SortOption.MEDIUM_TERM to "321", SortOption.LONG_TERM to "321")
        fun order(activity: Activity): String {
            val items = (list(activity, screen).adapter as IndicesEvaluationAdapter).items
            assertEquals("Index", items[0].index)
            return items.drop(1).joinToString("") { it.companyId.takeLast(1) }
        }

        var activity = open(screen)
        assertEquals("312", order(activity))
        for (option in SortOption.values()) {
            shadowOf(activity).clickMenuItem(R.id.sort_indices)
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            val rows = sheet.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0) as ViewGroup
            assertEquals(SortOption.values().size, rows.childCount)
            rows.getChildAt(option.ordinal).performClick()
            assertEquals(orders[option], order(activity))
        }

        activity = open(screen)
        assertEquals(SortOption.LONG_TERM.name, AppSession.getInstance().indicesSortOption)
        assertEquals(orders[SortOption.LONG_TERM], order(activity))
        val header = list(activity, screen).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvSort)
        assertEquals(app.getString(R.string.sort_by, app.getString(R.string.long_indices_screen)), header.text.toString())
        header.performClick()
        val checked = ((ShadowDialog.getLatestDialog() as BottomSheetDialog)
            .findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0) as ViewGroup)
            .getChildAt(SortOption.LONG_TERM.ordinal) as TextView
        assertTrue(checked.compoundDrawables[2] != null)
    }
}
