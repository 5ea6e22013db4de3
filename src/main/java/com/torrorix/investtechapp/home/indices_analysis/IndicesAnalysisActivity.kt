/*
 * Shows a list of index analyses that it loads through the view model's LiveData. onCreate sets up
 * the toolbar and the helper. onPostCreate configures the list, starts the refresh spinner and
 * observes the LiveData. Each emission reveals the content and then either binds the date header
 * and a new adapter, whose item clicks open a chart, or shows the error panel; the spinner is
 * stopped in both cases. Swipe and the retry button both call refresh(true) on that same LiveData,
 * so their results reach the screen only through the single observer.
 */
package com.torrorix.investtechapp.home.indices_analysis

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.IndicesAnalysisResponse
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.charts.openChart
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.DateUtils
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.runLayoutAnimation
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.activity_indices_analysis.*

class IndicesAnalysisActivity : BaseActivity() {

    companion object {
        private val TAG = "IndicesAnalysisActivity"
    }

    // Lazy, so the view model is built on first use, which happens in onPostCreate after the
    // activity is fully created.
    private val viewModel: IndicesAnalysisViewModel by lazy {
        IndicesAnalysisViewModel.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_indices_analysis)

        // Setup Toolbar
        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.indices_analysis))
        }

        // Setup Activity Helper
        ActivityHelper.getInstance(this).setup(this)
    }

    // Views are reached through synthetic properties here, which relies on setContentView having
    // already run in onCreate.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // SwipeRefreshLayout
        swipeRefreshLayout.applyStyle()

        // RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        rvIndicesAnalysis.layoutManager = linearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        rvIndicesAnalysis.addItemDecoration(dividerItemDecoration)

        // Refresh
        swipeRefreshLayout.isRefreshing = true

        // Hide Recycler View
        nestedScrollView.visibility = View.INVISIBLE


        // The observer is tied to this activity's lifecycle, so it receives the first load and
        // every later refresh result.
        viewModel.ldIndicesAnalysis.observe(this, object : Observer<Resource<IndicesAnalysisResponse>> {
            override fun onChanged(indicesAnalysisResponseResource: Resource<IndicesAnalysisResponse>?) {
                Log.i(TAG, "onPostCreate(), ldTodaysSignals observer(): called:  $indicesAnalysisResponseResource")

                // Show Recycler View
                nestedScrollView.visibility = View.VISIBLE

                // The error panel is hidden at the start of each emission and shown again only on
                // failure, so a successful refresh after an error restores the content views.
                setErrorVisibility(false)
                // A null resource, a non-success status or a success with null data all fall
                // through to the error branch.
                if (indicesAnalysisResponseResource?.status == ResourceStatus.SUCCESS && indicesAnalysisResponseResource.data != null) {
                    // Success
                    tvAnalysisDate.text = String.format(
                        getString(R.string.analysis_home_header_template),
                        DateUtils.formatDate(indicesAnalysisResponseResource.data!!.analysisDate)
                    )

                    // Each successful emission gets a new adapter, and a tapped item's companyId
                    // opens a chart with chart type "top20".
                    rvIndicesAnalysis.adapter = IndicesAnalysisAdapter(indicesAnalysisResponseResource.data!!.analysisList) {
                        // On Click Item

                        timber.log.Timber.i("onPostCreate: ldIndicesAnalysis onClick: $it")

                        // Launch Chart
                        this@IndicesAnalysisActivity.openChart(it.companyId, chartType = "top20")
                    }
                    // This runs after each new adapter is set, so every successful load animates
                    // the list in.
                    rvIndicesAnalysis.runLayoutAnimation()
                } else {
                    // Not Successful
                    setErrorVisibility(true)
                }

                // Set Refreshing to false
                swipeRefreshLayout.isRefreshing = false
            }
        })

        // The swipe gesture already shows the spinner, so this only asks for a reload, and the
        // observer clears the spinner.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.ldIndicesAnalysis.refresh(true)
            }
        })

        btnRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A button tap does not start the spinner by itself, so it is turned on here
                // before the reload, and the observer turns it off.
                swipeRefreshLayout?.isRefreshing = true
                viewModel.ldIndicesAnalysis.refresh(true)
            }
        })
    }

    // Toggles the error panel against the disclaimer and analysis views.
    private fun setErrorVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            llError.show()
            vDisclaimer.hide()
            vAnalysis.hide()

            // Offline has its own text; otherwise the layout's text is put back.
            if (!NetworkUtils.isNetworkAvailable()) {
                // No internet connection
                tvErrorText.setText(R.string.no_internet_connection)
            } else {
                // The network is available, so the general load error text is shown.
                tvErrorText.setText(R.string.analysis_load_error)
            }
        } else {
            llError.hide(true)
            vDisclaimer.show()
            vAnalysis.show()
        }
    }
}
