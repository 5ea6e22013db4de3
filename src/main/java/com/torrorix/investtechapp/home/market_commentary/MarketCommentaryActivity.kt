/*
 * Hosts the market commentary screen: it takes a level and a selected position from the launching
 * intent or from saved state, hands them to MarketCommentaryFragment, and reflects the view
 * model's commentary load in a swipe-to-refresh spinner and an analysis date header. The view
 * model is created lazily, so it is first reached in onPostCreate, after the layout exists. Swipes
 * and loadCommentary both call refresh(true) on the same observed source, so the one observer
 * registered in onPostCreate stops the spinner for each result.
 */
package com.torrorix.investtechapp.home.market_commentary

import android.os.Bundle
import android.transition.Slide
import android.util.Log
import android.view.View
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.setupToolbar
import com.torrorix.investtechapp.utils.colors.replaceFragment
import com.torrorix.investtechapp.utils.DateUtils
import kotlinx.android.synthetic.main.activity_market_commentary.*

class MarketCommentaryActivity : BaseActivity() {

    companion object {
        private const val TAG = "MarketComActivity"
    }

    private val viewModel by lazy { MarketCommentaryViewModel.getInstance(this) }

    // These defaults apply when neither the intent nor saved state gives a value; both fields are
    // saved in onSaveInstanceState and passed to the fragment.
    private var level = 1
    private var selectedPos = -1
    // Only a non-null bundle overrides the fields, and getInt returns 0 for a missing key, so a
    // bundle without these keys sets both to 0.
    private fun restoreArguments(bundle: Bundle?) {
        bundle?.let {
            level = it.getInt("arg_level")
            selectedPos = it.getInt("arg_selected_pos")
        }
    }

    fun loadCommentary() {
        swipeRefreshLayout.isRefreshing = true
        viewModel.getMarketCommentary().refresh(true)
    }

    // The disclaimer and the analysis views are shown or hidden together, as on the other
    // analysis screens.
    fun setDisclaimerVisible(visible: Boolean) {
        vDisclaimer.visibility = if (visible) View.VISIBLE else View.GONE
        vAnalysis.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_commentary)

        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.market_commentary)
        }

        // Set transition
        val slide = Slide()
        window.enterTransition = slide
        window.returnTransition = slide

        // Intent extras are read first, and a saved bundle read later in onPostCreate replaces
        // them after recreation.
        level = intent?.getIntExtra("arg_level", 1) ?: 1
        selectedPos = intent?.getIntExtra("arg_selected_pos", -1) ?: -1

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        restoreArguments(savedInstanceState)
        // This runs after restoreArguments, so the fragment gets the restored values rather than
        // the intent's.
        replaceFragment(MarketCommentaryFragment.create(level, selectedPos))

        // Setup swipeRefreshLayout
        swipeRefreshLayout.applyStyle()
        swipeRefreshLayout.isRefreshing = true
        // The content is hidden until the first result arrives, and the observer below makes it
        // visible.
        nestedScrollView.visibility = View.INVISIBLE

        // Observe marketCommentary values
        viewModel.getMarketCommentary()
            .observe(this) {
                Log.i(TAG, "onPostCreate(), ldMarketCommentary observer(): called:  $it")
                // The date header changes only on a successful result with data, but the spinner
                // still stops for any other status, so a failed load leaves the header as it was.
                if (it?.status == ResourceStatus.SUCCESS && it.data != null)
                    tvAnalysisDate.text = String.format(
                        getString(R.string.analysis_home_header_template),
                        DateUtils.formatDate(it.data!!.analysisDate)
                    )
                swipeRefreshLayout.isRefreshing = false
                nestedScrollView.visibility = View.VISIBLE
            }
        // Setup swipeRefreshLayout.onRefresh
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.getMarketCommentary().refresh(true)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Android calls this before onPostCreate, so the same values are read again there.
        restoreArguments(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("arg_level", level)
        outState.putInt("arg_selected_pos", selectedPos)
    }
}
