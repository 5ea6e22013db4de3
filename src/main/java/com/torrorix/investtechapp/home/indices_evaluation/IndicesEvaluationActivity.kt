/*
 * Shows a sortable list of index evaluations that a view model loads through LiveData, with
 * pull-to-refresh, a retry button and a bottom-sheet sort chooser. onCreate sets up the layout and
 * toolbar, and onPostCreate sets up the list and subscribes to the LiveData. Each successful
 * response installs a new adapter, then refreshList re-sorts its entry rows by sortOption.
 * sortOption is state shared by the whole screen: it is read from preferences when the activity is
 * built, and SortOptionClickListener replaces it, saves it and triggers a re-sort.
 */
package com.torrorix.investtechapp.home.indices_evaluation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.IndicesEvaluationResponse
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.charts.openChart
import com.torrorix.investtechapp.home.models.IndicesEvaluation
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.getDrawable
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.gone
import com.torrorix.investtechapp.utils.colors.setupToolbar
import com.torrorix.investtechapp.utils.colors.show
import com.torrorix.investtechapp.utils.DateUtils
import com.torrorix.investtechapp.utils.isNetworkAvailable
import com.torrorix.investtechapp.utils.colors.resolveColor
import kotlinx.android.synthetic.main.activity_indices_evaluation.*
import timber.log.Timber

@Suppress("MagicNumber")
class IndicesEvaluationActivity : BaseActivity() {
    private val viewModel: IndicesEvaluationViewModel by lazy {
        IndicesEvaluationViewModel.create(this)
    }
    /**
     * An empty stored preference falls back to INDEX. Any other stored text goes through valueOf,
     * which throws IllegalArgumentException if the text is not a constant name.
     */
    private var sortOption: SortOption = if (AppSession.preferences().indicesSortOption.isNotEmpty()) {SortOption.valueOf(AppSession.preferences().indicesSortOption)} else { SortOption.INDEX }

    /**
     * Stays null until onCreateOptionsMenu runs. If a response arrives before then, the observer
     * skips the sort item's visibility update.
     */
    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_indices_evaluation)

        // the block runs with the action bar as receiver
        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.indices_evaluation))
        }

        ActivityHelper.getInstance(this).setup(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_indices_evaluation, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The sort item opens the sheet, but every item, this one included, is still passed on to
        // super.
        if(item.itemId == R.id.sort_indices)
            showSortOptions()

        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        swipeRefreshLayout.applyStyle()

        val linearLayoutManager = LinearLayoutManager(this)
        rvIndicesEvaluation.layoutManager = linearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        rvIndicesEvaluation.addItemDecoration(dividerItemDecoration)

        // The spinner stays on until the first observer call turns it off, whether that call
        // succeeds or fails.
        swipeRefreshLayout.isRefreshing = true

        // The content is hidden until the first response arrives. The observer then makes it
        // visible before deciding between the list and the error view.
        nestedScrollView.visibility = View.INVISIBLE

        viewModel
            .ldIndicesEvaluation
            .observe(
                this
            ) { response: Resource<IndicesEvaluationResponse>? ->
                Timber.d("onPostCreate(), ldTodaysSignals observer(): called:  $response")

                nestedScrollView.visibility = View.VISIBLE

                showError(false)

                // Only SUCCESS with non-null data fills the list. A null response, any other
                // status, or SUCCESS without data shows the error view.
                if(response?.status == ResourceStatus.SUCCESS && response.data != null) {
                    tvAnalysisDate.text = String.format(getString(R.string.analysis_home_header_template), DateUtils.formatDate(response.data!!.analysisDate))

                    // Every response builds a fresh adapter. The first lambda reopens the sort
                    // sheet, and the second opens the chart for the clicked row's companyId.
                    rvIndicesEvaluation.adapter = IndicesEvaluationAdapter(
                        response.data!!.getEvaluationRvItemsList(sortOption),
                        { showSortOptions() },
                        {
                            Timber.i("onPostCreate: ldIndicesAnalysis onClick: $it")
                            openChart(it.companyId)
                        }
                    )

                    menu?.findItem(R.id.sort_indices)?.let {
                        // The visibility check uses the list built without a sort argument. The
                        // sort item is hidden when that list is empty or null.
                        val list = response.data?.getEvaluationRvItemsList()
                        it.isVisible = list != null && !list.isEmpty()
                    }

                    // This must run after the adapter is set, because refreshList reads its items
                    // from the adapter.
                    refreshList()
                }
                else
                    showError(true)

                swipeRefreshLayout.isRefreshing = false
            }

        // The swipe gesture shows the spinner by itself. The retry button has no gesture, so it
        // turns the spinner on by hand before requesting the reload.
        swipeRefreshLayout.setOnRefreshListener { viewModel.ldIndicesEvaluation.refresh(true) }
        btnRetry.setOnClickListener {
            swipeRefreshLayout?.isRefreshing = true
            viewModel.ldIndicesEvaluation.refresh(true)
        }
    }

    private fun showError(error: Boolean) {
        if (error) {
            llError.show()
            vDisclaimer.hide()
            vAnalysis.hide()

            // Offline has its own text. Otherwise the layout's default text is put back.
            if (!isNetworkAvailable())
                tvErrorText.setText(R.string.no_internet_connection)
            else
                tvErrorText.setText(R.string.analysis_load_error)

        }
        else {
            llError.gone(true)
            vDisclaimer.show()
            vAnalysis.show()
        }
    }

    private fun showSortOptions() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val inflater = LayoutInflater.from(this)
        val parent = inflater.inflate(R.layout.layout_listview, null) as LinearLayout

        // There is one row per constant, in declaration order. The current option gets a tinted
        // checkbox at the end of its text, and the other rows clear their drawables with zero
        // resource ids.
        for (option in SortOption.values()) {
            val item = inflater.inflate(R.layout.listrow_details_button, null)
            item.findViewById<TextView>(R.id.textView).setText(option.labelRes)

            if(sortOption == option) {
                item.findViewById<TextView>(R.id.textView).setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getDrawable(this,R.drawable.checkbox).apply {
                        // getDrawable may return null, so the tint is applied only when a
                        // drawable came back.
                        this?.setTint(resolveColor(R.color.colorYellowWhiteLetters))
                    }, null
                )
            }
            else
                item.findViewById<TextView>(R.id.textView).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)


            // Each listener keeps its own option and the sheet, so it can dismiss the sheet after
            // applying the option.
            item.setOnClickListener(SortOptionClickListener(option, this, inflater, bottomSheetDialog, parent))

            parent.addView(item)
        }

        bottomSheetDialog.setContentView(parent)
        bottomSheetDialog.show()
    }

    /**
     * Constant names are saved to preferences and read back with valueOf. Renaming a constant
     * therefore makes an already stored value fail to load. Declaration order sets the order of
     * rows in the sheet.
     */
    enum class SortOption(val labelRes: Int ) {
        INDEX(R.string.index),
        CLOSE(R.string.close),
        CHANGE(R.string.daily_change),
        SHORT_TERM(R.string.short_indices_screen),
        MEDIUM_TERM(R.string.medium_indices_screen),
        LONG_TERM(R.string.long_indices_screen)
    }

    private fun refreshList() {
        ActivityHelper.getInstance(this).registerAction()

        // The adapter's items are copied, so the adapter keeps its old list until the sorted list
        // replaces it below.
        val indicesList = ArrayList(
            rvIndicesEvaluation.adapter?.let {
                (it as IndicesEvaluationAdapter).items
            } ?: listOf()
        )
        // The first item is taken as the heading. With no adapter or no items yet (nothing loaded),
        // there is nothing to sort; the chosen option applies to the next load.
        val heading = indicesList.firstOrNull()?.apply {
            // The current option is copied onto the heading item.
            sortOption = this@IndicesEvaluationActivity.sortOption
        } ?: return

        // only entry rows (view type 1) are sorted, the heading is put back on top
        val entryList = ArrayList(
            indicesList.filter {
                // Any row that is not TYPE_ITEM is dropped here, the heading included. Only the
                // heading is added back afterwards.
                it.viewType == IndicesEvaluationResponse.TYPE_ITEM
            }
                .sortedWith(Comparator { first: IndicesEvaluation, second: IndicesEvaluation ->
                    compareValues(
                        when (sortOption) {
                            // Both sides are picked by the same when branch, so the compared
                            // values always share a type. Sorting is ascending, and sortedWith
                            // keeps ties in their earlier order. For example, CHANGE values 2.0,
                            // -1.5 and 0.4 come out as -1.5, 0.4, 2.0.
                            SortOption.INDEX -> first.index
                            SortOption.CLOSE -> first.close.toFloat()
                            SortOption.CHANGE -> first.change.toFloat()
                            // The three term options compare their values after toInt, unlike
                            // CLOSE and CHANGE, which compare floats.
                            SortOption.SHORT_TERM -> first.short.toInt()
                            SortOption.MEDIUM_TERM -> first.medium.toInt()
                            SortOption.LONG_TERM -> first.long.toInt()
                        },
                        when (sortOption) {
                            SortOption.INDEX -> second.index
                            SortOption.CLOSE -> second.close.toFloat()
                            SortOption.CHANGE -> second.change.toFloat()
                            SortOption.SHORT_TERM -> second.short.toInt()
                            SortOption.MEDIUM_TERM -> second.medium.toInt()
                            SortOption.LONG_TERM -> second.long.toInt()
                        }
                    )
                }
                )
        )

        // The heading goes back to position 0, ahead of the sorted rows.
        entryList.add(0, heading)
        (rvIndicesEvaluation.adapter as IndicesEvaluationAdapter?)?.items = entryList
        // A full rebind, since every row's position may have changed.
        rvIndicesEvaluation.adapter?.notifyDataSetChanged()
    }

    /**
     * Handles a tap on one row of the sort sheet.
     */
    private class SortOptionClickListener(
        private val sortOption: SortOption,
        private val activity: IndicesEvaluationActivity,
        inflater: LayoutInflater,
        private val sheet: BottomSheetDialog,
        parent: LinearLayout
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // The order matters: refreshList reads activity.sortOption, so the field must be set
            // before the re-sort. Saving the name makes the choice load again on the next launch.
            activity.sortOption = sortOption
            AppSession.preferences().indicesSortOption = sortOption.name
            activity.refreshList()
            sheet.dismiss()
        }
    }
}
