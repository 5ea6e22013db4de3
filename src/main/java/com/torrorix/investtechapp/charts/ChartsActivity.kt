/*
 * Shows the charts for one company. It reads the company id, chart mode and chart type from the
 * launching intent or from a dynamic link, and builds one or three ChartFragment pages in a pager.
 * Favorite, notes and share actions sit in the options menu. The menu is drawn from the fields
 * favorite, company and loading, so each helper that changes them ends by invalidating the menu.
 * The Company object arrives later through CompanyLoadedEvent on the event bus, and until then the
 * chart menu group stays hidden and rotation does nothing. On phones, turning to landscape opens
 * the black chart, and portraitPending stops it opening again until the device is back in
 * portrait.
 */
package com.torrorix.investtechapp.charts

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.charts.black_chart.openBlackChart
import com.torrorix.investtechapp.charts.events.BlackChartOpenEvent
import com.torrorix.investtechapp.charts.events.CompanyLoadedEvent
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.home.events.FavoriteChangedEvent
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import com.torrorix.investtechapp.home.models.Company
import com.torrorix.investtechapp.user.UserManager
import com.torrorix.investtechapp.utils.AnalyticsTracker
import com.torrorix.investtechapp.utils.DynamicLinkHelper
import com.torrorix.investtechapp.utils.FavoriteSyncHelper
import com.torrorix.investtechapp.utils.PreferenceStore
import com.torrorix.investtechapp.utils.extensions.onTabSelected
import com.torrorix.investtechapp.utils.extensions.setTabsForAccess
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.setupToolbar
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.formatDate
import com.torrorix.investtechapp.utils.listeners.OrientationChangeListener
import kotlinx.android.synthetic.main.activity_company_chart.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * Listens to shared preferences so a change to a chart-type key recomputes chartType and rebuilds
 * the pages.
 */
class ChartsActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set when the black chart opens and cleared when portrait is seen again; it survives
     * recreation through the saved instance state.
     */
    private var portraitPending = false
    private var favorite: Favorite? = null
    private var loading = false
    /**
     * Lazy so the resources are read only after the activity is attached to its context, not while
     * the object is being constructed.
     */
    private val phoneCheck by lazy { resources.getBoolean(R.bool.isTablet).not() }
    private var optionsMenu: Menu? = null
    /**
     * Period handed to openBlackChart; it starts at "4", which is the only page in normal mode and
     * the page selected first in top20 mode.
     */
    private var period: String = "4"
    /**
     * Starts as an empty Company and is replaced in onCompanyLoaded; the menu actions and rotation
     * check isEmpty against it.
     */
    private var company: Company = Company()

    private fun hasFavorite() = favorite != null

    private fun isPhone() = phoneCheck

    /**
     * Always false on tablets, whatever portraitPending holds.
     */
    private fun isPortraitPending() = isPhone() && portraitPending

    /**
     * Empty when neither the intent nor the dynamic link supplies an id; setupChartTabs then skips
     * the favorite lookup.
     */
    lateinit var companyId: String
    lateinit var chartMode: String
    lateinit var chartType: String

    /**
     * Runs from onCreate, from the dynamic-link callback and on preference changes, so it can run
     * more than once; each run reloads the stored favorite and sets a new adapter.
     */
    private fun setupChartTabs() {
        if (companyId.isNotEmpty()) {
            favorite = AppSession.favoriteDao().findByCompanyId(companyId)
        }
        val fragments = ArrayList<ChartFragment>()
        // Normal mode gets a single page and no tab listener, so period keeps its value.
        if (chartMode != "chart_mode_top20") {
            fragments.add(ChartFragment.newInstance(companyId, "4"))
        } else {
            tabLayout.setTabsForAccess()
            // Tab positions follow the order of the fragments added below
            tabLayout.onTabSelected { tabPosition: Int ->
                period = when (tabPosition) {
                    0 -> "5"
                    1 -> "4"
                    2 -> "6"
                    else -> ""
                }
            }
            fragments.add(ChartFragment.newInstance(companyId, "5"))
            fragments.add(ChartFragment.newInstance(companyId, "4"))
            fragments.add(ChartFragment.newInstance(companyId, "6"))
        }
        // Keeps every other page alive: three pages give a limit of 2, and one page gives 0.
        viewPager.offscreenPageLimit = fragments.size - 1
        viewPager.adapter = ChartPagerAdapter(this, supportFragmentManager, fragments)
        tabLayout.setupWithViewPager(viewPager)
        // With three pages this selects the "4" page, which matches the starting period; with one
        // page ViewPager clamps the index to 0.
        viewPager.currentItem = 1
    }

    /**
     * Gives "top20" if any one holds: the intent extra, a premium preference or top20 mode.
     * Otherwise it gives "free". It reads chartMode, so chartMode must be set first.
     */
    private fun determineChartType() {
        chartType = if (intent?.getStringExtra("chart_type") == "top20" || AppSession.preferences().isPremium() || "chart_mode_top20" == chartMode) {
            "top20"
        } else {
            "free"
        }
    }

    /**
     * && binds tighter than ||, so events are posted when syncFavorites is true or when an add
     * comes from a logged-in user. The menu is invalidated in every case so the icons are redrawn.
     */
    private fun updateFavoriteIcon(isAdded: Boolean = true, syncFavorites: Boolean = false) {
        if (syncFavorites || isAdded && UserManager.isLoggedIn()) {
            EventBus.post(HomeReloadEvent("favourite changed", 1))
            EventBus.post(FavoriteChangedEvent("favorite changed"))
        }
        invalidateOptionsMenu()
    }

    /**
     * Dereferences favorite with !!, so it needs a stored favorite; toggleFavorite calls it only
     * after hasFavorite. The menu refresh is left to the caller.
     */
    private fun removeFavorite() {
        Timber.d("removeFavorite() called")
        AppSession.favoriteDao().delete(favorite!!)
        favorite = null

        FavoriteSyncHelper.getInstance(this).setFavoriteAdded(false)

        AnalyticsTracker.getInstance(this)
                .trackFavorite(companyId, false)
        Toast.makeText(this, R.string.success_removed_from_watchlist, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns early when the text equals the stored note. Without a favorite the note is compared
     * against null, so even an empty note on an unsaved company creates a favorite.
     */
    private fun saveNote(note: String) {
        Timber.d("saveNote() called with: note = [$note]")
        if (note == favorite?.note) {
            Timber.i("saveNote: note unchanged.")
            return
        }

        // Records whether this save created the favorite; this decides the sync flag and the
        // arguments passed to updateFavoriteIcon.
        var isAdding = false
        favorite ?: run {
            isAdding = true
            favorite = Favorite(company)
        }

        favorite?.apply {
            this.note = note
            // Stored as epoch milliseconds in a string; showNotesDialog turns it back with toLong
            // to show the last-modified date.
            noteTimestamp = "${System.currentTimeMillis()}"
        }

        favorite?.let {
            AppSession.favoriteDao().save(it)
            Toast.makeText(this, R.string.success_added_to_watchlist, Toast.LENGTH_SHORT).show()
            if (isAdding) {
                FavoriteSyncHelper.getInstance(this).setFavoriteAdded(true)
            }
            AnalyticsTracker.getInstance(this)
                    .trackNoteSaved(companyId)
            // A new favorite passes (true, false), so events are posted only for a logged-in user;
            // an edited note passes (false, true), so events are always posted.
            updateFavoriteIcon(isAdding, isAdding.not())
        }
    }

    /**
     * While loading is true, onPrepareOptionsMenu puts a spinner in place of the share item.
     */
    private fun updateLoading(loading: Boolean) {
        this.loading = loading
        invalidateOptionsMenu()
    }

    /**
     * Sets loading before the asynchronous link request, and the callback clears it on both the
     * success and the failure path.
     */
    private fun shareAnalysis() {
        updateLoading(true)
        DynamicLinkHelper.createShortLink(companyId) {
            Timber.d("shareCompanyAnalysis() OnCompleteListener called with success: [${it.isSuccessful}]")
            if (it.isSuccessful) {
                val shortLink = it.result?.shortLink
                val previewLink = it.result?.previewLink

                var shortLinkMessage = String.format(getString(R.string.share_message_template), company.companyName, shortLink)

                // The note is added only when note sharing is enabled and the favorite has a
                // non-empty note.
                if (AppSession.preferences().isNoteSharingEnabled()) {
                    if (favorite?.note?.isNotEmpty() == true) {
                        shortLinkMessage = "$shortLinkMessage\n${getString(R.string.notes)}: ${favorite?.note}"
                    }
                }

                share(shortLinkMessage)
                AnalyticsTracker.getInstance(this)
                        .trackShare(companyId)
                Timber.i("shareCompanyAnalysis: shortLink: $shortLink,\n previewLink: $previewLink ")
            } else {
                it.exception?.printStackTrace()
                Toast.makeText(this, R.string.failed_invest_short_link, Toast.LENGTH_SHORT).show()
            }
            updateLoading(false)
        }
    }

    /**
     * The dialog cannot be cancelled, so only the cancel or save button closes it.
     */
    @SuppressLint("SetTextI18n")
    private fun showNotesDialog() {
        val companyName = "${company.companyName} (${company.ticker})"
        alert(Appcompat, getString(R.string.notes), companyName) {
            isCancelable = false
            negativeButton(R.string.btn_cancel) {}
            val view = layoutInflater.inflate(R.layout.dialog_note, null)
            customView = view
            favorite?.note?.let {
                view.findViewById<TextInputEditText>(R.id.etNote)?.setText("")
                view.findViewById<TextInputEditText>(R.id.etNote)?.append(it)
            }
            if (favorite?.noteTimestamp?.isNotEmpty() == true) {
                view.findViewById<TextView>(R.id.tvLastModified)?.text =
                    "${getString(R.string.last_modified)}: ${formatDate(favorite?.noteTimestamp?.toLong())}"
            }
            positiveButton(R.string.btn_add_save) {
                // A missing field or missing text becomes "", which saveNote handles like any
                // other note.
                val text = view.findViewById<TextInputEditText>(R.id.etNote)?.text?.toString() ?: ""
                saveNote(text)
            }
        }.show()
    }

    /**
     * Does nothing until a company has loaded. Removing a favorite that has a note asks for
     * confirmation first; that dialog refreshes the menu itself, because the updateFavoriteIcon
     * call at the end runs before the user answers.
     */
    private fun toggleFavorite() {
        if (!company.isEmpty()) {
            if (hasFavorite()) {
                if (favorite?.note?.isNotEmpty() == true) {
                    alert(Appcompat, R.string.q_remove_from_watchlist, R.string.remove_from_watchlist_note, {
                        positiveButton(R.string.btn_yes_remove, {
                            removeFavorite()
                            updateFavoriteIcon()
                        })
                        negativeButton(android.R.string.no) {}
                    }).show()
                } else {
                    removeFavorite()
                }
            } else {
                // At most 50 favorites are stored; with a count of 50 the add is refused and only
                // the limit is tracked.
                if (AppSession.favoriteDao().count() >= 50) {
                    AnalyticsTracker.getInstance(this)
                            .trackFavoritesLimitReached()
                    Toast.makeText(this, "Maximum favorites you can add is 50. Delete old ones to add more.", Toast.LENGTH_SHORT).show()
                } else {
                    AppSession.favoriteDao().save(Favorite(company))
                    favorite = Favorite(company)
                    AnalyticsTracker.getInstance(this)
                            .trackFavorite(companyId, true)
                    Toast.makeText(this, R.string.success_added_to_watchlist, Toast.LENGTH_SHORT).show()
                    FavoriteSyncHelper.getInstance(this).setFavoriteAdded(true)
                }
            }
            // Runs on every branch, including a refused add and a confirmation dialog that is
            // still open.
            updateFavoriteIcon()
        }
    }

    /**
     * Marks that the black chart is open, so further landscape events do not open it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlackChartOpened(blackChartOpenEvent: BlackChartOpenEvent) {
        Timber.d("onBlackChartOpened() called with: blackChartOpenEvent = [$blackChartOpenEvent]")
        portraitPending = true
    }

    /**
     * optionsMenu is null if the menu has not been created yet; in that case onPrepareOptionsMenu
     * shows the group later, because company is no longer empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompanyLoaded(companyLoadedEvent: CompanyLoadedEvent) {
        Timber.d("onChartLoaded() called with: companyLoadedEvent = [$companyLoadedEvent]")
        company = companyLoadedEvent.company
        optionsMenu?.setGroupVisible(R.id.chart_menu_group, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("onConfigurationChanged() called with: newConfig = [$newConfig]")
    }

    /**
     * Registers for events and preferences before the pages are built, and reads the intent extras
     * before determineChartType, which depends on chartMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_chart)
        AnalyticsTracker.getInstance(this)
                .trackScreen(this)
        // Phones are held in sensor portrait, and landscape is detected by
        // OrientationChangeListener rather than by a configuration change.
        if (isPhone()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        EventBusHelper.register(this)
        EventBusHelper.registerPreferenceListener(this, this)

        companyId = intent?.getStringExtra("company_id") ?: ""
        chartMode = intent?.getStringExtra("chart_mode") ?: "chart_mode_normal"

        determineChartType()

        // A link overrides companyId with its CompanyID query parameter; if that is empty, the
        // activity finishes and opens the link URL in WebActivity.
        DynamicLinkHelper.handleDynamicLink(this, intent) {
            Timber.d("onCreate() initDynamicLink called with uri: $it")
            companyId = it.getQueryParameter("CompanyID") ?: ""
            if (companyId.isEmpty()) {
                Timber.e("onCreate: initDynamicLink companyId in the url is empty")
                finish()
                startActivity<WebActivity>("title" to "", "url" to it.toString())
            }
            setupChartTabs()
        }
        Timber.i("onCreate: initDynamicLink companyId: $companyId, chartMode: $chartMode, chartType: $chartType")
        setupChartTabs()
        if (isPhone()) {
            OrientationChangeListener(this, lifecycle) { orientation: Int ->
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Opens the black chart only when a company has loaded and no return to
                    // portrait is pending; otherwise turning the device does nothing.
                    if (company.isEmpty().not() && !isPortraitPending()) {
                        Timber.d("onCreate() OrientationChangeListen called : $company")
                        openBlackChart(company, period, chartType)
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Returning to portrait clears the flag, so the next landscape turn can open
                    // the black chart again.
                    portraitPending = false
                }
            }
        }
    }

    /**
     * Keeps the menu so onCompanyLoaded can show the chart group without waiting for a redraw.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_charts, menu)
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_favorite -> {
                toggleFavorite()
            }
            R.id.action_notes -> {
                showNotesDialog()
            }
            R.id.action_share_analysis -> shareAnalysis()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        optionsMenu = menu
        // The heart and notes icons follow the favorite field and whether its note is non-empty.
        menu?.findItem(R.id.action_favorite)?.setIcon(if (hasFavorite()) R.drawable.ic_heart_filled_red else R.drawable.ic_heart_outline_white)
        menu?.findItem(R.id.action_notes)?.setIcon(if (favorite?.note?.isNotEmpty() == true) R.drawable.ic_notes_filled_white else R.drawable.ic_notes_white)
        menu?.setGroupVisible(R.id.chart_menu_group, company.isEmpty().not())

        // While a share link is being created, a ProgressBar with 16dp vertical padding replaces
        // the share item; null puts the plain item back.
        if (loading) {
            val progressBar = ProgressBar(this)
            progressBar.setPadding(0, dip(16), 0, dip(16))
            menu?.findItem(R.id.action_share_analysis)?.actionView = progressBar
        } else {
            menu?.findItem(R.id.action_share_analysis)?.actionView = null
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Timber.d("onRestoreInstanceState() called with: savedInstanceState = [$savedInstanceState]")
        // Defaults to false when the key is absent.
        portraitPending = savedInstanceState.getBoolean("is_phone_portrait_pending", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.d("onSaveInstanceState() called with: outState = [$outState]")
        // Saves isPortraitPending() rather than the raw field, so tablets always store false.
        outState.putBoolean("is_phone_portrait_pending", isPortraitPending())
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        Timber.d("onSharedPreferenceChanged() called with: preferences = [$preferences], key = [$key]")
        // Only keys listed by PreferenceStore.chartTypeKeys trigger a rebuild; other keys are
        // ignored.
        if (PreferenceStore.chartTypeKeys().contains(key)) {
            determineChartType()
            setupChartTabs()
        }
    }

    companion object {
        /**
         * Uses the extra keys that onCreate and determineChartType read; the default "free" does
         * not force top20, but premium or top20 mode still can.
         */
        fun createIntent(context: Context, companyId: String, chartMode: String = "chart_mode_normal", chartType: String = "free"): Intent {
            return context.intentFor<ChartsActivity>(
                    "company_id" to companyId, "chart_mode" to chartMode, "chart_type" to chartType
            )
        }
    }
}
