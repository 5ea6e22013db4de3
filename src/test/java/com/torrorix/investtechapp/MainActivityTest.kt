package com.torrorix.investtechapp

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.google.android.material.snackbar.Snackbar
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.home.HomeFragment
import com.torrorix.investtechapp.home.SubscriptionsFragment
import com.torrorix.investtechapp.home.WebViewFragment
import com.torrorix.investtechapp.home.favorites.FavoritesActivity
import com.torrorix.investtechapp.home.reorder.HomeReorderActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.top20.Top20Activity
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import com.torrorix.investtechapp.intro.IntroActivity
import com.torrorix.investtechapp.search.SearchActivity
import com.torrorix.investtechapp.settings.DisclaimerActivity
import com.torrorix.investtechapp.settings.SettingsActivity
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // The app takes its backend address from this system property, so it must be set before
        // any screen loads data.
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
    }

    /**
     * Stores the three answers that first start asks for, so MainActivity opens straight to home
     * with no intro, disclaimer or theme screen.
     */
    private fun pastPrompts() {
        AppSession.introSeen = true
        AppSession.setDisclaimerAccepted(true)
        AppSession.setTheme("light")
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Leaves no screen subscribed on the shared event bus for the tests that follow. */
    @After
    fun tearDown() = launched.forEach { runCatching { it.pause().stop().destroy() } }

    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched += it }

    /**
     * Moves the main looper clock on by ms and runs whatever falls due; with 0 it runs only what
     * is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The screen started last; the others started before it are dropped. */
    private fun next(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        .firstOrNull()?.component?.className

    /** The home tab's rows (text, view) once the home data has arrived. */
    private fun homeRows(activity: MainActivity): List<Pair<String, View>> {
        val rv = activity.findViewById<RecyclerView>(R.id.rvHome)
        // Waits, within waitFor's limit, until there are more than ten rows.
        waitFor { (rv.adapter?.itemCount ?: 0) > 10 }
        val adapter = rv.adapter!!
        // Each position gets a freshly created and bound view holder, so rows outside the visible
        // area are included too; every row's itemView is read as a TextView.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
                .let { (it as android.widget.TextView).text.toString() to it }
        }
    }

    @Test
    fun firstStartShowsIntroThenDisclaimerThenThemeOnce() {
        // Without the intro flag, the first launch goes to IntroActivity.
        assertEquals(IntroActivity::class.java.name, next(launch().get()))
        AppSession.introSeen = true

        // With the intro seen, the disclaimer is started for a result as a prompt, and a cancelled
        // result finishes the main screen.
        val declined = launch().get()
        val prompt = shadowOf(declined).nextStartedActivityForResult
        assertEquals(DisclaimerActivity::class.java.name, prompt.intent.component?.className)
        assertTrue(prompt.intent.getBooleanExtra("show_as_prompt", false))
        shadowOf(declined).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        assertTrue(declined.isFinishing)

        // After an OK result, the stop and restart cycle brings the screen back, and only then
        // does the theme prompt appear.
        val agreed = launch()
        shadowOf(agreed.get()).receiveResult(shadowOf(agreed.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        agreed.pause().stop().restart().resume()
        assertEquals(ChooseThemeActivity::class.java.name, next(agreed.get()))

        // Once a theme is stored and the pending starts are drained, a new launch starts nothing
        // and shows HomeFragment.
        AppSession.setTheme("dark")
        next(agreed.get())
        val later = launch().get()
        assertNull(next(later))
        assertTrue(later.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun homeListsSectionsRowsOpenScreensAndTabsSurviveRecreation() {
        pastPrompts()
        val controller = launch()
        val main = controller.get()
        val rows = homeRows(main)
        val titles = listOf("Stock barometer", "Market commentary", "My favourites", "Today's candidate", "Today's signals",
            "Indices analysis", "Indices evaluation", "Web TV", "Top 20")
        // Filtering to the known titles keeps other rows out of the comparison, so only the order
        // of the section headers is checked.
        assertEquals(titles, rows.map { it.first }.filter { it in titles })
        assertEquals("Rearrange list", rows.last().first)

        rows.first { it.first.startsWith("LBR") && !it.first.contains(".") }.second.performClick()
        assertEquals(TodaysSignalsActivity::class.java.name, next(main))
        rows[rows.indexOfFirst { it.first == "Today's candidate" } + 1].second.performClick()
        assertEquals(ChartsActivity::class.java.name, next(main))
        rows.first { it.first == "My favourites" }.second.performClick()
        assertEquals(FavoritesActivity::class.java.name, next(main))
        rows.last().second.performClick()
        assertEquals(HomeReorderActivity::class.java.name, next(main))

        main.bottomNav.selectedItemId = R.id.nav_subscriptions
        // Idling lets the fragment transaction started by the tab change run before the fragment
        // is checked.
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SubscriptionsFragment)
        assertEquals(main.getString(R.string.title_subscriptions), main.supportActionBar?.title)
        main.bottomNav.selectedItemId = R.id.nav_home
        idle()
        assertEquals(main.getString(R.string.app_name), main.supportActionBar?.title)
        main.bottomNav.selectedItemId = R.id.nav_simulated_trading
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is WebViewFragment)

        // Recreation keeps both the selected tab and its fragment.
        val recreated = controller.recreate().get()
        idle()
        assertEquals(R.id.nav_simulated_trading, recreated.bottomNav.selectedItemId)
        assertTrue(recreated.supportFragmentManager.findFragmentById(R.id.fragment_container) is WebViewFragment)
    }

    @Test
    fun backReturnsHomeThenAsksThenExits() {
        pastPrompts()
        val main = launch().get()
        main.bottomNav.selectedItemId = R.id.nav_simulated_trading
        // Back from another tab returns to home instead of leaving; the next back only shows a
        // toast, and the one after that finishes the screen.
        main.onBackPressed()
        assertEquals(R.id.nav_home, main.bottomNav.selectedItemId)
        main.onBackPressed()
        assertEquals(main.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun menuOpensScreensAndThemeOrLanguageChangeRestarts() {
        pastPrompts()
        val main = launch().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, next(main))
        shadowOf(main).clickMenuItem(R.id.action_search)
        assertEquals(SearchActivity::class.java.name, next(main))

        // A theme change while the screen runs starts MainActivity again with was_restarted and
        // finishes the current one.
        AppSession.setTheme("dark")
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(restart.hasExtra("was_restarted") && main.isFinishing)
        val other = launch().get()
        // Writing the language key straight into the store also restarts the screen, so the screen
        // reacts to the stored value and not to a setter.
        AppSession.store.edit().putString(AppSession.KEY_LANGUAGE, "fr").apply()
        assertEquals(MainActivity::class.java.name, next(other))
    }

    @Test
    fun notificationOpensItsScreenAndTop20OnlyWithAccess() {
        pastPrompts()
        // Launches with an ACTION_MAIN intent carrying the category and extras, allows a second
        // for the delayed routing, and returns the screen that was started.
        fun open(category: String, vararg extras: Pair<String, String>): String? {
            val intent = Intent(Intent.ACTION_MAIN).putExtra("category", category)
            extras.forEach { intent.putExtra(it.first, it.second) }
            val main = launch(intent).get()
            idle(1000)
            return next(main)
        }
        assertEquals(TodaysSignalsActivity::class.java.name, open("1"))
        assertEquals(ChartsActivity::class.java.name, open("4", "CompanyID" to "10001"))
        assertEquals(WebActivity::class.java.name, open("8", "Url" to "http://www.markets.example/x"))
        // Category 7 starts nothing.
        assertNull(open("7"))
        // Without top 20 access, category 6 opens a screen from the in_app package; once
        // top20Unlocked is set, it opens Top20Activity.
        assertTrue(open("6")!!.startsWith(SubscriptionsActivity::class.java.`package`!!.name))
        AppSession.top20Unlocked = true
        assertEquals(Top20Activity::class.java.name, open("6"))
    }

    @Test
    fun offlineSnackbarShowsAndHides() {
        pastPrompts()
        val main = launch().get()
        // a listener added while the screen is already started follows the network too
        var connected: Boolean? = null
        EventBusHelper.observeConnectivity(main) { connected = it }
        // The Robolectric shadow exposes the registered network callbacks, and calling onLost or
        // onAvailable on each one plays a network change.
        val callbacks = shadowOf(main.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // Finds the snackbar among the coordinator's children, and gives null once it has been
        // removed.
        fun snackbar() = (0 until main.coordinatorLayout.childCount).map { main.coordinatorLayout.getChildAt(it) }
            .firstOrNull { it is Snackbar.SnackbarLayout } as ViewGroup?
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        // The second of idling lets the snackbar's show and hide animations finish.
        idle(1000)
        assertTrue(snackbar()!!.isShown)
        assertEquals(false, connected)
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idle(1000)
        assertNull(snackbar())
    }

    @Test
    fun anotherMarketChosenMeanwhileShowsOnTheHomeAndTradingTabs() {
        pastPrompts()
        val controller = launch()
        val main = controller.get()
        // the market screen covers the main screen while the user chooses
        fun choose(marketCode: String) = controller.pause().stop().also { AppSession.marketCode = marketCode }.restart().resume()
        assertTrue(homeRows(main).any { it.first.startsWith("LBR ") })
        choose("993")
        // The home list reloads on resume, so rows from the new market appear without a relaunch.
        waitFor { homeRows(main).any { it.first.startsWith("BVT ") } }

        main.bottomNav.selectedItemId = R.id.nav_simulated_trading
        idle()
        choose("980")
        // The trading tab loads the trading page again with the market that is now stored.
        assertEquals(ApiClientProvider.baseUrl() + "trading.php?market=980",
            shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun movingASectionAndSavingChangesTheHomeOrder() {
        pastPrompts()
        val reorder = Robolectric.buildActivity(HomeReorderActivity::class.java).setup().get()
        idle()
        val rv = reorder.findViewById<RecyclerView>(R.id.rvReorder)
        // ItemTouchHelper attaches itself as an item decoration, so it is found among the
        // decorations, and its callback is read through reflection from the private field
        // mCallback.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        // a row swiped sideways is drawn again in its place: swiping removes nothing
        val redrawn = mutableListOf<Int>()
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn += positionStart }
        })
        // Swiping sideways only reports position 1 as changed, so the row is drawn again and
        // nothing is removed.
        callback.onSwiped(rv.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.END)
        assertEquals(listOf(1), redrawn)
        // Moves row 0 onto row 1; Save stores the new order and closes the screen, and a new main
        // screen then lists the sections in that order.
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(1)!!)
        shadowOf(reorder).clickMenuItem(R.id.save)
        assertTrue(reorder.isFinishing)

        val titles = homeRows(launch().get()).map { it.first }
        assertTrue(titles.indexOf("Market commentary") < titles.indexOf("Stock barometer"))
    }
}
