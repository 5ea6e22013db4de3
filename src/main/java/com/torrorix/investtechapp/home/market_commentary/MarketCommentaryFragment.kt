/*
 * Shows one level of the market commentary, built from the response that MarketCommentaryViewModel
 * holds for the host activity. create stores the level and the selected position as arguments.
 * Each new result either shows the error panel or rebuilds the adapter with rows from the
 * response. On level 1, a tap starts a new MarketCommentaryActivity at level 2 for that
 * commentary. On level 2, a tap opens the row's company chart.
 */
package com.torrorix.investtechapp.home.market_commentary

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.charts.ChartLauncher
import com.torrorix.investtechapp.home.AnalysisRowAdapter
import com.torrorix.investtechapp.utils.colors.setVisible
import com.torrorix.investtechapp.utils.isNetworkAvailable
import kotlinx.android.synthetic.main.fragment_market_commentary.*
import org.jetbrains.anko.startActivity

/**
 * The list of [MarketCommentaryActivity]. Level 1 lists every commentary (a title row and a
 * content row each); choosing one opens level 2 for it, whose stock rows open their chart.
 */
class MarketCommentaryFragment : Fragment(R.layout.fragment_market_commentary) {

    companion object {
        fun create(level: Int, selectedPos: Int): Fragment = MarketCommentaryFragment().apply {
            arguments = bundleOf("arg_level" to level, "arg_selected_pos" to selectedPos)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MarketCommentaryActivity
        // getInt returns 0 for a missing key, so a fragment built without create takes the detail
        // branch with position 0.
        val level = requireArguments().getInt("arg_level")
        val selectedPos = requireArguments().getInt("arg_selected_pos")

        rvMarketCommentary.layoutManager = LinearLayoutManager(activity)
        btnRetry.setOnClickListener { activity.loadCommentary() }

        MarketCommentaryViewModel.getInstance(activity).getMarketCommentary().observe(viewLifecycleOwner) {
            val data = it?.data
            // A null resource, any status other than SUCCESS, and a success without data all count
            // as failure.
            val failed = it?.status != ResourceStatus.SUCCESS || data == null
            activity.setDisclaimerVisible(!failed)
            llError.setVisible(failed)
            if (failed) {
                // The message tells an offline device apart from any other load error.
                tvErrorText.setText(if (!activity.isNetworkAvailable()) R.string.no_internet_connection else R.string.analysis_load_error)
                return@observe
            }
            // data is non-null here, because the failure branch has already returned.
            val items = if (level == 1) data!!.getTitleLevelRvItems() else data!!.getDetailLevelRvItems(selectedPos)
            rvMarketCommentary.adapter = AnalysisRowAdapter(items, { item ->
                if (level == 1)
                    // Level 1 has two rows per commentary, a title row and then a content row.
                    // Dividing the row index by 2 gives the commentary, so rows 4 and 5 both give
                    // 2. The row is found by identity, so an equal row elsewhere cannot match
                    // instead.
                    activity.startActivity<MarketCommentaryActivity>(
                        "arg_level" to 2, "arg_selected_pos" to items.indexOfFirst { row -> row === item } / 2)
                else if (item.companyId.isNotEmpty())
                    // Rows with an empty company id do nothing on tap.
                    ChartLauncher.openChart(activity, item.companyId)
            }) { item ->
                if (item.viewType == MarketCommentaryRvItem.TYPE_HEADER) {
                    // Header rows clear the body text, because a recycled holder may still show
                    // text from an earlier binding.
                    tvTitle.text = item.text
                    tvText.text = ""
                } else {
                    tvTitle.text = item.companyName
                    tvText.text = item.text
                }
            }
        }
    }
}
