/*
 * Builds the home tab's list from the home data request: every active section type, in the saved
 * order, adds a title row and one row per element, and each row carries the screen it opens. The
 * request is observed for the view's lifetime, and the list is rebuilt on every result and on each
 * resume. Swipe-to-refresh and a sticky reload event both refresh the request. The rows are
 * flattened into one list and drawn by a two-layout adapter that treats each row view as a
 * TextView.
 */
package com.torrorix.investtechapp.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.ApiRequests
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.constants.HomeItemType
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import com.torrorix.investtechapp.home.favorites.FavoritesActivity
import com.torrorix.investtechapp.home.favorites.FavoritesViewModel
import com.torrorix.investtechapp.home.indices_analysis.IndicesAnalysisActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryActivity
import com.torrorix.investtechapp.home.models.Company
import com.torrorix.investtechapp.home.models.IndicesAnalysis
import com.torrorix.investtechapp.home.models.IndicesEvaluation
import com.torrorix.investtechapp.home.models.MarketCommentary
import com.torrorix.investtechapp.home.models.StockBarometer
import com.torrorix.investtechapp.home.models.TodaysCandidate
import com.torrorix.investtechapp.home.models.TodaysSignal
import com.torrorix.investtechapp.home.models.WebTv
import com.torrorix.investtechapp.home.reorder.HomeReorderActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.top20.Top20Activity
import com.torrorix.investtechapp.home.web_tv.WebTvActivity
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * The home tab: the active sections of the home data in the saved order, each with its title and
 * rows, and a last row that opens the rearrange screen.
 */
class HomeFragment : Fragment() {

    /**
     * A display line: isTitle selects the title layout, and a null onClick leaves the row
     * unclickable.
     */
    private class Row(val text: String, val isTitle: Boolean = false, val onClick: (() -> Unit)? = null)

    // Loaded once and kept while the fragment lives; reloads refresh it, and so does another market.
    private val home = ApiRequests.liveData { it.home() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so a reload event is received even when no view exists, which is
        // why loadHome uses null-safe view access.
        EventBusHelper.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvHome.layoutManager = LinearLayoutManager(context)
        swipeRefreshLayout.setOnRefreshListener { loadHome() }
        // The spinner shows until the first result, and every observer call then clears it.
        swipeRefreshLayout.isRefreshing = true
        // Observed with the view's lifecycle so a destroyed view gets no updates. Any status other
        // than SUCCESS shows the error text, and the sections are still rebuilt from whatever data
        // the result holds.
        home.observe(viewLifecycleOwner) { resource ->
            tvError.visibility = if (resource.status == ResourceStatus.SUCCESS) View.GONE else View.VISIBLE
            swipeRefreshLayout.isRefreshing = false
            showSections()
        }
    }

    // The order may have changed on the rearrange screen.
    override fun onResume() {
        super.onResume()
        showSections()
    }

    fun onTabReselected() {
        // rvHome is null when the view is gone, and then nothing scrolls.
        rvHome?.smoothScrollToPosition(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onHomeReloadEvent(event: HomeReloadEvent) {
        Timber.d("onHomeReloadEvent() called with: event = [$event]")
        // EventBus delivers a sticky event on registration even if it was posted earlier; removing
        // it stops the same reload from firing again at the next registration.
        EventBus.getDefault().removeStickyEvent(event)
        loadHome()
    }

    private fun loadHome() {
        // Safe call, because this can run from the event while no view exists.
        swipeRefreshLayout?.isRefreshing = true
        home.refresh(true)
    }

    private fun showSections() {
        val rv = rvHome ?: return
        val rows = ArrayList<Row>()
        // With no data yet, every section is skipped except Favorites, which falls back to the
        // saved list. The tab then shows at least the Favorites title, any saved favourites and
        // the rearrange row.
        val items = home.value?.data?.homeItemList ?: emptyList()
        // getActiveItems gives the order; a section's position in the home data does not matter,
        // because each id is looked up with firstOrNull.
        for (id in HomeItemType.getActiveItems().map { it.toInt() }) {
            val item = items.firstOrNull { it.id == id }
            // The favourites are the saved ones when the home data has none.
            val data = item?.getData() ?: if (id == HomeItemType.FAVORITES)
                AppSession.favoriteDao().findAll(50).map(FavoritesViewModel::toCompany) else continue
            // The server's title wins over the local name, and getValue throws for an id with no
            // name in nameResIdMap. A list yields one row per element, and any other value, such
            // as the stock barometer, yields a single row.
            rows.add(Row(item?.title ?: getString(HomeItemType.nameResIdMap.getValue(id)), true, sectionClick(id)))
            (data as? List<*> ?: listOf(data)).forEachIndexed { i, row -> rows.add(row(id, i, row)) }
        }
        // Always last, and present even when no section has data.
        rows.add(Row(getString(R.string.rearrange_list)) { requireActivity().startActivity<HomeReorderActivity>() })
        // A new adapter is made for each rebuild, because the rows are a fixed snapshot.
        rv.adapter = HomeRvAdapter(rows)
    }

    // The sections whose title opens a screen of their own.
    private val sectionScreens = setOf(HomeItemType.MARKET_COMMENTARY, HomeItemType.TODAYS_SIGNALS, HomeItemType.INDICES_ANALYSIS,
        HomeItemType.INDICES_EVALUATION, HomeItemType.TOP_20, HomeItemType.FAVORITES, HomeItemType.WEB_TV)

    /**
     * The titles of other sections get no action.
     */
    private fun sectionClick(id: Int): (() -> Unit)? = if (id in sectionScreens) { { openSection(id) } } else null

    private fun openSection(id: Int) {
        val activity = requireActivity()
        when (id) {
            HomeItemType.MARKET_COMMENTARY -> activity.startActivity<MarketCommentaryActivity>()
            HomeItemType.TODAYS_SIGNALS -> activity.startActivity<TodaysSignalsActivity>()
            HomeItemType.INDICES_ANALYSIS -> activity.startActivity<IndicesAnalysisActivity>()
            HomeItemType.INDICES_EVALUATION -> activity.startActivity<IndicesEvaluationActivity>()
            // Top 20 opens only with access, as for a top-20 notification.
            HomeItemType.TOP_20 -> if (AppSession.preferences().hasTop20Access()) activity.startActivity<Top20Activity>()
                else SubscriptionsActivity.launchSubscriptionFlow(activity as AppCompatActivity, 6)
            HomeItemType.FAVORITES -> activity.startActivity<FavoritesActivity>()
            HomeItemType.WEB_TV -> activity.startActivity<WebTvActivity>()
        }
    }

    /**
     * position is the row's index within its section and is passed to the detail screen to open at
     * that entry. Sections without their own row action reuse the title's action.
     */
    private fun row(id: Int, position: Int, data: Any?): Row = when (data) {
        is MarketCommentary -> Row(data.title) {
            requireActivity().startActivity<MarketCommentaryActivity>("arg_level" to 2, "arg_selected_pos" to position)
        }
        is TodaysSignal -> Row("${data.ticker}  ${data.companyName}") {
            requireActivity().startActivity<TodaysSignalsActivity>("arg_position" to position)
        }
        is IndicesAnalysis -> Row("${data.ticker}  ${data.close}  ${data.changePercentage}%", onClick = sectionClick(id))
        is IndicesEvaluation -> Row("${data.ticker}  ${data.close}  ${data.change}", onClick = sectionClick(id))
        is TodaysCandidate -> Row("${data.ticker}  ${data.assetName}  ${data.close}") { openChart(data.companyId) }
        // A top-20 company opens Top 20 (with access); a favourite opens its chart.
        is Company -> Row("${data.ticker}  ${data.companyName}  ${data.closePrice}",
            onClick = if (id == HomeItemType.TOP_20) sectionClick(id) else ({ openChart(data.companyId) }))
        is StockBarometer -> Row("▲ ${data.positive}   ● ${data.neutral}   ▼ ${data.negative}")
        is WebTv -> Row(data.title, onClick = sectionClick(id))
        else -> Row(data.toString())
    }

    private fun openChart(companyId: String) {
        startActivity(ChartsActivity.createIntent(requireContext(), companyId))
    }

    private class HomeRvAdapter(private val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * 1 selects the title layout and 0 the plain row layout.
         */
        override fun getItemViewType(position: Int) = if (rows[position].isTitle) 1 else 0

        /**
         * The root of both layouts must be a TextView, because onBindViewHolder casts itemView to
         * one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(if (viewType == 1) R.layout.item_home_title else R.layout.item_home_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            (holder.itemView as TextView).text = row.text
            holder.itemView.setOnClickListener(row.onClick?.let { click -> View.OnClickListener { click() } })
            // Set after the listener so a row without an action, including a reused holder that
            // had one, is not clickable.
            holder.itemView.isClickable = row.onClick != null
        }

        override fun getItemCount() = rows.size
    }
}
