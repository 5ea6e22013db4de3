/*
 * Shows today's buy signals from the view model in a list whose rows open a chart for the signal's
 * company. Pull to refresh and the retry button both ask the same live data to refresh, and one
 * observer redraws the screen on each result: the date header and list on success, an error panel
 * otherwise. An optional start position from the launching intent is scrolled to once, when a
 * result first has that many rows.
 */
package com.torrorix.investtechapp.home.todays_signals

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.charts.ChartLauncher
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.DateUtils
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.gone
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.runLayoutAnimation
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.activity_todays_signals.*
import timber.log.Timber

class TodaysSignalsActivity : BaseActivity() {
    /**
     * The view model is fetched on first use, after the activity exists, not at construction.
     */
    private val viewModelLazy: Lazy<TodaysSignalsViewModel> = lazy {
        TodaysSignalsViewModel.getInstance(this)
    }
    private val viewModel: TodaysSignalsViewModel
        get() = viewModelLazy.value

    /**
     * Row to scroll to after loading; -1 means none.
     */
    private var selectedPosition = -1

    /**
     * The error panel and the analysis views are shown alternately, never together.
     */
    private fun updateErrorVisibility(show: Boolean) {
        if (show) {
            llError.show()
            vDisclaimer.hide()
            vAnalysis.hide()

            // Offline has its own text. Otherwise the text from the layout is put back.
            tvErrorText.setText(if (!NetworkUtils.isNetworkAvailable()) R.string.please_connect_to_the_internet_and_try_again else R.string.analysis_load_error)
        }
        else {
            llError.gone(true)
            vDisclaimer.show()
            vAnalysis.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todays_signals)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.todays_high_probability_buy_signals))
        }

        // Read from the launch intent, defaulting to -1 when the extra or the intent is missing.
        selectedPosition = intent?.getIntExtra("arg_position", -1) ?: -1
        Timber.i("onCreate: selectedPos: $selectedPosition")
        ActivityHelper.getInstance(this).setup(this)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        swipeRefreshLayout.applyStyle()

        val layoutManager = LinearLayoutManager(this)
        rvTodaysSignals.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        rvTodaysSignals.addItemDecoration(dividerItemDecoration)

        // The spinner runs and the content is hidden until the first result arrives.
        swipeRefreshLayout.isRefreshing = true
        nestedScrollView.visibility = View.INVISIBLE

        viewModel.getTodaysSignals().observe(this) { resource ->
            Log.i(TAG, "onPostCreate(), ldTodaysSignals observer(): called:  $resource")
            nestedScrollView.visibility = View.VISIBLE
            // Each result first clears any earlier error; the error panel comes back only when the
            // result is null, not a success, or has no data.
            updateErrorVisibility(false)
            if (resource != null) {
                if (resource.status == ResourceStatus.SUCCESS && resource.data != null) {
                    tvAnalysisDate.text = String.format(
                        getString(R.string.analysis_home_header_template),
                        DateUtils.formatDate(resource.data!!.analysisDate)
                    )

                    rvTodaysSignals.adapter =
                        TodaysSignalsAdapter(resource.data!!.signalListObject.signalList) {
                            Timber.i("onPostCreate: ldTodaysSignals onClick: $it")
                            ChartLauncher.openChart(this, it.companyId)
                        }

                    rvTodaysSignals.runLayoutAnimation()

                    // For example, position 3 with 10 rows scrolls and is cleared so later
                    // refreshes do not scroll again; with 2 rows it is kept for a later result.
                    if (selectedPosition > -1 && selectedPosition < rvTodaysSignals.adapter?.itemCount ?: 0) {
                        rvTodaysSignals.smoothScrollToPosition(selectedPosition)
                        selectedPosition = -1
                    }
                }
                else updateErrorVisibility(true)
            }
            else updateErrorVisibility(true)
            // Stops the spinner for every result, including failures.
            swipeRefreshLayout.isRefreshing = false
        }

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.getTodaysSignals().refresh(true)
        }

        btnRetry.setOnClickListener {
            // Shows the spinner at once; the observer stops it when the refreshed result arrives.
            swipeRefreshLayout?.isRefreshing = true
            viewModel.getTodaysSignals().refresh(true)
        }

    }

    companion object {
        private val TAG = TodaysSignalsActivity::class.java.simpleName
    }

}
