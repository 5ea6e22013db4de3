/*
 * Runs the app's main screen: three bottom-navigation tabs, routing of notification extras to
 * detail screens, the intro, disclaimer and theme prompts, an offline snackbar, an immediate
 * in-app update check and a landscape fullscreen mode. onSaveInstanceState writes the tab,
 * fullscreen and landscape flags to the bundle, and onCreate reads them back and hides or shows
 * the bars for fullscreen. onPostCreate then wires the tab listener and the subscription observer.
 * SubscriptionHandler sees activity results first and restores purchases when the event bus
 * delivers a restore event. A theme or language preference change restarts the activity.
 */
package com.torrorix.investtechapp

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.torrorix.investtechapp.charts.ChartLauncher
import com.torrorix.investtechapp.custom.FixAppBarLayoutBehaviour
import com.torrorix.investtechapp.home.HomeFragment
import com.torrorix.investtechapp.home.SubscriptionsFragment
import com.torrorix.investtechapp.home.WebViewFragment
import com.torrorix.investtechapp.home.events.RestorePurchasesEvent
import com.torrorix.investtechapp.home.indices_analysis.IndicesAnalysisActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.top20.Top20Activity
import com.torrorix.investtechapp.home.web_tv.WebTvActivity
import com.torrorix.investtechapp.in_app.SubscriptionHandler
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import com.torrorix.investtechapp.intro.IntroActivity
import com.torrorix.investtechapp.search.SearchActivity
import com.torrorix.investtechapp.settings.DisclaimerActivity
import com.torrorix.investtechapp.settings.SettingsActivity
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.SdkVersion
import com.torrorix.investtechapp.utils.SyncManager
import com.torrorix.investtechapp.utils.colors.ColorResolver
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.ViewUtils
import com.torrorix.investtechapp.utils.listeners.OrientationChangeListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import timber.log.Timber

@Suppress("TooManyFunctions")
class MainActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These bundle keys are written in onSaveInstanceState and read back in onCreate, so both
     * sides must use the same constants.
     */
    companion object {
        private val CURRENT_TAB_KEY = "currentTabId"
        private val FULLSCREEN_KEY = "isFullscreen"
        private val LANDSCAPE_KEY = "isLandscape"
        /**
         * Kept distinct from 1001, the request code of the in-app update flow, so that
         * onActivityResult can tell the two results apart.
         */
        private val DISCLAIMER_REQUEST_CODE = 1002
    }

    /**
     * Assigned only when onCreate restores fullscreen mode on a phone; its callback is what leaves
     * fullscreen when the device turns back to portrait.
     */
    private var orientationListener: OrientationChangeListener? = null

    /**
     * Set by makeFullscreen or restored from the bundle, and cleared by onBackPressed; onResume,
     * onBackPressed and onSaveInstanceState all branch on it.
     */
    private var isFullscreen = false
    /**
     * Records whether landscape has been seen while fullscreen, so the orientation callback
     * ignores portrait readings until the device has actually been in landscape.
     */
    private var isLandscape = false

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means none yet, so the first
     * press on the home tab never exits.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Menu item id of the tab to show; restored from the bundle in onCreate and applied at the end
     * of setupBottomNavigation.
     */
    private var currentTabId: Int = R.id.nav_home

    /**
     * Routes a notification's extras to a screen chosen by the integer value of the "category"
     * extra; intents without extras, or without that key, do nothing.
     */
    private fun handleIntent(intent: Intent?) {
        // Check if there are any extras available
        if (intent?.extras != null) {
            // The routing runs 1000 ms later on the main thread and reads the extras of the intent
            // captured here.
            Handler(Looper.getMainLooper()).postDelayed({

                intent.extras?.let { extras ->
                    if (extras.containsKey("category")) {
                        // getString falls back to "-1" when the stored value is null, which
                        // matches no branch below; a value of "3", for example, becomes 3 and
                        // opens IndicesEvaluationActivity.
                        val category = intent.extras?.getString("category", "-1")?.toInt()
                        Timber.i("handleIntent: category: $category")

                        when (category) {
                            0 ->
                                startActivity<MarketCommentaryActivity>()
                            1 ->
                                startActivity<TodaysSignalsActivity>()
                            2 ->
                                startActivity<IndicesAnalysisActivity>()
                            3 ->
                                startActivity<IndicesEvaluationActivity>()
                            5 ->
                                startActivity<WebTvActivity>()
                            6 -> {
                                // Category 6 opens Top20 only with access; otherwise it starts the
                                // subscription flow and passes the same number 6 along.
                                if (AppSession.preferences().hasTop20Access())
                                    startActivity<Top20Activity>()
                                else
                                    SubscriptionsActivity.launchSubscriptionFlow(
                                            this@MainActivity, 6)
                            }
                            // Categories 4 and 7 both open a chart for the "CompanyID" extra; a
                            // missing or empty id opens nothing.
                            4,
                            7 -> {
                                val companyId = intent.extras?.getString("CompanyID") ?: ""
                                Timber.i("handleIntent: companyId: $companyId")

                                if (companyId.isNotEmpty())
                                    ChartLauncher.openChart(this@MainActivity, companyId)
                            }
                            // Category 8 opens the "Url" extra in WebActivity with an empty title;
                            // an empty url is ignored.
                            8 -> {
                                val url = intent.extras?.getString("Url") ?: ""

                                if (url.isNotEmpty())
                                    startActivity<WebActivity>(
                                        "title" to "", "url" to url)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }, 1000)
        }
    }

    /**
     * Must run after setContentView because it touches bottomNav and appBar; onPostCreate calls
     * it. Setting selectedItemId at the end goes through the listener installed here, which puts
     * the restored tab's fragment in place.
     */
    private fun setupBottomNavigation() {
        bottomNav.setOnNavigationItemSelectedListener { menuItem ->
            Timber.d("setOnNavigationItemSelectedListener called with item: $menuItem")

            // no collapsing appbar behaviour on the simulated trading tab
            // (to allow tapping of text buttons under the appbar)
            (appBar.layoutParams as CoordinatorLayout.LayoutParams).setBehavior(
                    if (menuItem.itemId == R.id.nav_simulated_trading) null
                    else FixAppBarLayoutBehaviour()
            )

            // the home item was selected again while it is the current tab
            if (menuItem.itemId == currentTabId && currentTabId == R.id.nav_home) {
                (fragments[0] as HomeFragment?)?.onTabReselected()
            }

            // The indices follow FragmentListProvider's order: 0 home, 1 web view, 2
            // subscriptions. Returning false for any other id leaves the bar's selection
            // unchanged.
            when (menuItem.itemId) {
                R.id.nav_home -> ToolbarUtils.replaceFragment(this, fragments[0] as HomeFragment)
                R.id.nav_simulated_trading -> ToolbarUtils.replaceFragment(this, fragments[1] as WebViewFragment)
                R.id.nav_subscriptions -> ToolbarUtils.replaceFragment(this, fragments[2] as SubscriptionsFragment)
                else -> return@setOnNavigationItemSelectedListener false
            }
            // the subscriptions tab sets its own title when shown; the others show the app's name
            if (menuItem.itemId != R.id.nav_subscriptions) supportActionBar?.title = getString(R.string.app_name)
            // Returning true lets the bar mark the tapped item as selected.
            return@setOnNavigationItemSelectedListener true
        }

        // restore the selected tab (e.g. after the activity is recreated)
        bottomNav.selectedItemId = currentTabId
    }

    /**
     * While this activity's lifecycle is active, each SKU detail list the handler emits goes to
     * SkuDetailsObserver. If the handler is null, the error is only logged.
     */
    private fun observeSubscriptions() {
        // forward sku details as events
        val handler = subscriptionHandler
        if (handler != null) {
            handler.skuDetailsLiveData.observe(this, SkuDetailsObserver(handler))
        } else {
            ActivityHelper.getInstance(this).logError("Error initialising subscription handler")
        }
    }

    /**
     * The fragments shown by the bottom navigation: [HomeFragment],
     * [WebViewFragment] and [SubscriptionsFragment].
     */
    private val fragments: List<Fragment> by lazy(FragmentListProvider)

    /**
     * Built on the first connectivity callback. LENGTH_INDEFINITE keeps it up until the
     * connectivity observer in onCreate dismisses it, and the anchor keeps it above the bottom
     * bar.
     */
    private val snackbar: Snackbar by lazy {
        Snackbar.make(
                coordinatorLayout,
                R.string.no_internet, Snackbar.LENGTH_INDEFINITE
        ).apply {
            setTextColor(Color.WHITE)
            anchorView = bottomNav
            ViewUtils.applyStyle(this)
            ViewUtils.setBackgroundColor(this, ColorUtils.getColor(R.color.materialRed))
        }
    }
    /**
     * Comes from a resource bool, so it follows the device's resource qualifiers; every fullscreen
     * path returns early when this is false.
     */
    private val isNotTablet: Boolean by lazy {
        !resources.getBoolean(R.bool.isTablet)
    }

    private fun showNavigationAndToolbar(show: Boolean) {
        Timber.d("showNavigationAndToolbar() called with: show = [$show]")

        // GONE rather than INVISIBLE, so the bar gives its space back to the layout while hidden.
        bottomNav.visibility = if (!show) View.GONE else View.VISIBLE
        if (show) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    /**
     * Maps 1 to simulated trading and 2 to subscriptions; every other index, including negatives,
     * selects home.
     */
    fun selectTab(tabIndex: Int) {
        val newMenuId = when (tabIndex) {
            1 -> R.id.nav_simulated_trading
            2 -> R.id.nav_subscriptions
            else -> R.id.nav_home
        }

        // Going through selectedItemId runs the navigation listener, so the fragment and app bar
        // behaviour change exactly as they would for a tap.
        bottomNav.selectedItemId = newMenuId
        ViewUtils.show(bottomNav)
    }

    /**
     * Force the activity into fullscreen (e.g. to expand charts) by switching to landscape.
     */
    fun makeFullscreen() {
        if (!isNotTablet) return // do nothing for tablet devices

        Timber.d("makeFullscreen: going LANDSCAPE")
        isFullscreen = true
        // Only requests landscape and sets the flag; the bars are hidden in onCreate, which reads
        // the saved flag once the activity is recreated.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private val appUpdateManager: AppUpdateManager by lazy {
 AppUpdateManagerFactory.create(this) }

    private fun checkForAppUpdate() {
        // The update info arrives asynchronously. The update flow starts only when an update is
        // available and the immediate type is allowed; a failed info task has no listener here, so
        // nothing happens.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            val updateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            when {
                updateAvailable -> if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.
                    startUpdateFlow(appUpdateInfo)
                }
            }
        }
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        // The result of this flow comes back to onActivityResult under request code 1001.
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                this, 1001)
    }

    /**
     * Created on first access and tied to this activity's lifecycle. observeSubscriptions,
     * onActivityResult and restorePurchases share this one instance.
     */
    val subscriptionHandler: SubscriptionHandler? by lazy { SubscriptionHandler(this, lifecycle) }

    /**
     * Started for a result with DISCLAIMER_REQUEST_CODE. onActivityResult stores acceptance on
     * RESULT_OK and finishes the activity for any other result.
     */
    private fun showDisclaimer() {
        startActivityForResult<DisclaimerActivity>(
                DISCLAIMER_REQUEST_CODE, "show_as_prompt" to true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("test onCreate() called with: savedInstanceState = [$savedInstanceState]")

        // show intro if the user has not completed it
        if (!AppSession.preferences().hasCompletedIntro()) {
            // IntroActivity is launched on top without waiting for a result, so the rest of
            // onCreate still runs underneath it.
            AnalyticsHelper.logIntroStarted()

            // don't fuss about activity result for now
            startActivity<IntroActivity>()
        }

        // check for update if required
        checkForAppUpdate()

        // The synthetic view properties (toolbar, bottomNav, coordinatorLayout) resolve only after
        // this call, so every later view access depends on this order.
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // set the background of the window to the theme's background colour
        window.decorView.setBackgroundColor(ColorResolver.getThemeColor(this, android.R.attr.colorBackground))

        // subscribe to events
        EventBusHelper.register(this)
        // respond to preference changes (theme / language)
        EventBusHelper.registerPreferenceListener(this, this)
        // respond to connectivity changes
        EventBusHelper.observeConnectivity(this) { isConnected ->
            Timber.d("ConnectivityListener called with $isConnected")
            // The first callback creates the lazy snackbar, whether it reports connected or
            // disconnected.
            if (isConnected) snackbar.dismiss() else snackbar.show()
        }
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleText)

        // Falls back to the home tab on a fresh launch or when the key is missing.
        currentTabId = savedInstanceState?.getInt(CURRENT_TAB_KEY, R.id.nav_home) ?: R.id.nav_home

        // Only bundles written by onSaveInstanceState carry this key. A fresh launch takes the
        // else branch and leaves both flags false.
        if (savedInstanceState?.containsKey(FULLSCREEN_KEY) == true) run fullscreen@{
            isFullscreen = savedInstanceState.getBoolean(FULLSCREEN_KEY, false)
            val isLand = resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
            // When the landscape flag is missing, it takes the orientation the activity was
            // created in.
            isLandscape = savedInstanceState.getBoolean(LANDSCAPE_KEY, isLand)
            Timber.d("onCreate: $FULLSCREEN_KEY exists in savedInstanceState as $isFullscreen")

            // On tablets the flags are still restored, but no bars are hidden and no listener is
            // attached.
            if (!isNotTablet) return@fullscreen // do nothing for tablet devices

            if (isFullscreen) {
                Timber.i("onCreate: going fullscreen")

                ToolbarUtils.enterFullscreen(this)
                showNavigationAndToolbar(false)

                // 1 = portrait, 2 = landscape
                orientationListener = OrientationChangeListener(this, lifecycle) { currentOrientation ->
                    when (currentOrientation) {
                        Configuration.ORIENTATION_PORTRAIT -> {
                            // Portrait leaves fullscreen only after landscape was recorded.
                            // onBackPressed then clears isFullscreen and requests sensor portrait.
                            if (isLandscape) {
                                Timber.i("onCreate() OrientationChangeListen called when isFullscreen: $isFullscreen")

                                isLandscape = false
                                onBackPressed()
                            }
                        }
                        // Marks that the device reached landscape, which arms the portrait branch
                        // above.
                        Configuration.ORIENTATION_LANDSCAPE -> isLandscape = true
                    }
                }
            } else {
                Timber.i("onCreate: disabling fullscreen")

                ToolbarUtils.exitFullscreen(this)

                isFullscreen = false
                showNavigationAndToolbar(true)

                if (SdkVersion.isLollipopOrAbove()) {
                    ToolbarUtils.restoreStatusBarColor(this)
                }

                orientationListener?.disableListener()
                orientationListener?.detachLifecycle()
            }
        }
        else Timber.i("onCreate: $FULLSCREEN_KEY does not exist in savedInstanceState")

        // Handles the launch intent here; intents that reach a running activity come through
        // onNewIntent.
        handleIntent(intent)

        // The token request is asynchronous; PushTokenLogger only logs the result.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(PushTokenLogger)

        intent?.let {
            // skip the initial sync when the activity was restarted
            if (!it.hasExtra("was_restarted"))
                // Any non-null launch intent without the "was_restarted" extra requests a sync; a
                // null intent skips it.
                SyncManager.getInstance(this).requestSync()
        }

        // report the initial network status
        AnalyticsHelper.setConnectionStatus(NetworkUtils.isNetworkAvailable())
        // The block suspends while the activity is below STARTED and is cancelled on destroy.
        // After 1000 ms it syncs only if shouldSync returns true, then waits 500 ms more before
        // calling updateTheme.
        lifecycleScope.launchWhenStarted {
            delay(1000)
            SyncManager.getInstance(this@MainActivity).let { syncManager ->
                // only sync when required
                if (syncManager.shouldSync()) {
                    syncManager.sync()
                }
                delay(500)

                updateTheme()
            }
        }
    }

    /**
     * onPostCreate runs after onStart and onRestoreInstanceState, so the tab selected here is
     * applied after the views have restored their own state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Timber.d("test onPostCreate() called with: savedInstanceState = [$savedInstanceState]")

        setupBottomNavigation()
        observeSubscriptions()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("test onNewIntent() called with: intent = [$intent]")

        // handle notifications which arrive when app is running
        handleIntent(intent)
    }

    /**
     * If the handler returns false, super runs; a null handler skips super as well. The disclaimer
     * and update checks below run whatever the handler returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // let the SubscriptionHandler handle the result first
        if (subscriptionHandler?.handleActivityResult(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data)
        }

        // if the user agreed to the disclaimer, default to not showing the prompt again
        if (requestCode == DISCLAIMER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                AppSession.preferences().setDisclaimerAccepted(true)
            } else {
                finish() // else close the app (without showing back toast)
            }
        } else if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK) {
                Timber.i("Update flow failed! Result code: $resultCode")
                // If the update is canceled or fails,
                // you can request to start the update again.
            }
        }
    }

    /**
     * Takes the first matching case: leave fullscreen, close if the disclaimer is not accepted,
     * reveal a hidden bottom bar, go to the home tab, then exit only on a second press within 2000
     * ms. With a toast at t=10000, a press at 11500 exits because 12000 > 11500, while a press at
     * 12500 shows the toast again and resets the time.
     */
    override fun onBackPressed() {
        Timber.d("test onBackPressed() called")

        if (isFullscreen) {
            Timber.i("onBackPressed: go back to PORTRAIT")
            isFullscreen = false
            // The orientation callback in onCreate also reaches this branch when the device is
            // turned back to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else if (!AppSession.preferences().hasAcceptedDisclaimer()) { // close activity if the disclaimer was not accepted
            finish()
        } else if (!ViewUtils.isVisible(bottomNav)) {
            ViewUtils.show(bottomNav)
        } else if (bottomNav.selectedItemId != R.id.nav_home) {
            bottomNav.selectedItemId = R.id.nav_home
        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            Toast.makeText(this, R.string.back_again_to_exit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // show this item only in portrait mode
        val item: MenuItem? = menu?.findItem(R.id.action_portrait_only)
        if (item != null) {
            item.isVisible = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> startActivity<SettingsActivity>()
            R.id.action_search -> startActivity<SearchActivity>()
        }
        // Settings and search still fall through to super, so the base class decides the returned
        // value.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        Timber.d("onResume() called")

        // Brings back a hidden bottom bar on every resume, except in fullscreen, where it must
        // stay hidden.
        if (!ViewUtils.isVisible(bottomNav) && !isFullscreen) {
            ViewUtils.show(bottomNav)
        }

        // Resumes an immediate update that the user left mid-flow, for example by leaving the app
        // during it.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                startUpdateFlow(appUpdateInfo)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.d("test onStart() called")

        // Runs on every start, so the disclaimer comes back each time until it is accepted, but
        // only once the intro is done.
        if (!AppSession.preferences().hasAcceptedDisclaimer() && AppSession.preferences().hasCompletedIntro()) {
            showDisclaimer()
        }
        // prompt for a theme if none has been chosen yet
        if (AppSession.preferences().themeKey().isEmpty() && AppSession.preferences().hasAcceptedDisclaimer()
                && AppSession.preferences().hasCompletedIntro()) {
            startActivity<ChooseThemeActivity>()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the bar's live selection rather than currentTabId, so a tab picked after onCreate
        // survives recreation.
        outState.putInt(CURRENT_TAB_KEY, bottomNav.selectedItemId)
        outState.putBoolean(FULLSCREEN_KEY, isFullscreen)
        outState.putBoolean(LANDSCAPE_KEY, isLandscape)
        Timber.i("onSaveInstanceState: outState: $outState")
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Timber.d("onSharedPreferenceChanged() called with: sharedPreferences = [$sharedPreferences], key = [$key]")

        // A theme change is applied through ActivityHelper before the restart; a language change
        // only restarts; any other key is ignored.
        when (key) {
            AppSession.KEY_THEME -> {
                ActivityHelper.getInstance(this).updateTheme(
                        AppSession.preferences().themeKey())
                restartActivity(MainActivity::class.java)
            }
            AppSession.KEY_LANGUAGE -> {
                restartActivity(MainActivity::class.java)
            }
            else -> {
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each RestorePurchasesEvent while this activity is
     * registered; with a null handler it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restorePurchases(restorePurchasesEvent: RestorePurchasesEvent) {
        Timber.d("restorePurchases() called with: restorePurchasesEvent = [$restorePurchasesEvent]")
        subscriptionHandler?.restorePurchases()
    }
}
