/*
 * Lists companies from a Top20Response in a RecyclerView and opens a chart for the one tapped.
 * Each emission of the view model's resources LiveData first hides the error panel, then either
 * installs a fresh Top20Adapter or shows the error panel, and finally stops the refresh spinner.
 * Swipe-to-refresh and the retry button both call ApiRequests.fetch on that same LiveData, so
 * their results come back through this one observer.
 */
package com.torrorix.investtechapp.home.top20

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.Top20Response
import com.torrorix.investtechapp.api.requests.ApiRequests
import com.torrorix.investtechapp.charts.ChartLauncher
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.isNetworkAvailable
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.setVisible
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.top20.*
import java.util.ArrayList

class Top20Activity : BaseActivity() {

    /**
     * Built lazily from this activity on first access, which is the observe call in onPostCreate.
     */
    private val viewModel: Top20ViewModel by lazy { Top20ViewModel.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before the toolbar setup, because that setup is given the id of
        // a view inside this layout.
        setContentView(R.layout.top20)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            title = getString(R.string.top20_title)
            setDisplayHomeAsUpEnabled(true)
        }

        ActivityHelper.getInstance(this).setup(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        rvTop20.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        rvTop20.layoutManager = layoutManager
        rvTop20.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))

        swipeRefreshLayout.applyStyle()
        // The spinner is shown before any result has arrived, and only the observer below turns it
        // off again.
        swipeRefreshLayout.isRefreshing = true

        viewModel.resources.observe(this, Observer<Resource<Top20Response>> { top20Response: Resource<Top20Response>? ->
            showErrorState(false)
            // A success whose data is null takes the error branch as well. A null companyList
            // becomes an empty list, so the screen shows no rows and no error panel.
            if (top20Response?.status == ResourceStatus.SUCCESS && top20Response.data != null) {
                rvTop20.adapter = Top20Adapter(
                    (top20Response.data?.companyList
                        ?: ArrayList())
                ) { company ->
                    timber.log.Timber.d("adapter onClick() called with company: $company")
                    // The chart is opened for the tapped company's id, in the mode string used by
                    // this screen.
                    ChartLauncher.openChart(
                        this@Top20Activity,
                        company.companyId,
                        "chart_mode_top20"
                    )
                }

            } else {
                showErrorState(true)
            }
            // The options menu is rebuilt after every result, whether it was a success or an
            // error.
            invalidateOptionsMenu()
            swipeRefreshLayout.isRefreshing = false
        })

        swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }

        btnRetry.setOnClickListener {
            // A button press does not start the spinner the way a swipe gesture does, so it is
            // turned on here before fetching.
            swipeRefreshLayout?.isRefreshing = true
            ApiRequests.fetch(viewModel.resources, isRefresh = true)
        }
    }


    private fun loadData() {
        ApiRequests.fetch(viewModel.resources, isRefresh = true)
        swipeRefreshLayout.isRefreshing = true
    }


    /**
     * With true, the error panel replaces the disclaimer, and its text is chosen from the network
     * state at that moment. With false, the disclaimer comes back and the panel is hidden.
     */
    private fun showErrorState(state: Boolean) {
        llError.let {
            if (state) {
                it.show()
                vDisclaimer.hide()
                // The offline case has its own error text. Otherwise the text from the layout is
                // put back.
                if (!isNetworkAvailable()) {
                    tvErrorText.setText(R.string.error_no_internet)
                } else {
                    tvErrorText.setText(R.string.analysis_load_error)
                }
            } else {
                it.setVisible(false)
                vDisclaimer.show()
            }
        }

    }
}
