/*
 * Fragment for one chart term of one company. When its view is created it enqueues companyChart
 * for the company id in its arguments. The main-thread callback then either fills in the name,
 * price and chart image or shows a failure text. Arguments are set only through newInstance.
 * ChartPagerAdapter reads term for its tab title, and the chart type comes from the hosting
 * ChartsActivity.
 */
package com.torrorix.investtechapp.charts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.ChartResponse
import com.torrorix.investtechapp.charts.events.CompanyLoadedEvent
import com.torrorix.investtechapp.home.models.Company
import com.torrorix.investtechapp.utils.colors.ImageLoader
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.EventBus
import kotlinx.android.synthetic.main.fragment_chart.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * One chart term ("4", "5" or "6") of a company: loads the company, shows its name, price line
 * and chart, and tells the activity that the company is loaded.
 */
class ChartFragment : Fragment() {

    /**
     * A missing argument gives "4", which the pager titles as the medium term.
     */
    val term: String by lazy { arguments?.getString("term") ?: "4" }

    /**
     * A missing id gives "", and the request is still sent with it.
     */
    private val companyId: String by lazy { arguments?.getString("company_id") ?: "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chart, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One request per view creation, so a recreated view loads again. The callback arrives on
        // the main thread through ApiClientProvider's executor.
        ApiClientProvider.service().companyChart(companyId).enqueue(object : Callback<ChartResponse> {
            override fun onResponse(call: Call<ChartResponse>, response: Response<ChartResponse>) {
                val company = response.body()?.company
                // A 2xx answer without a company and a non-2xx answer, whose body is null, both
                // end in showError, for example with "Empty response: 500".
                if (company == null) showError(Exception("Empty response: ${response.code()}")) else showCompany(company)
            }

            override fun onFailure(call: Call<ChartResponse>, t: Throwable) = showError(t)
        })
    }

    private fun showError(t: Throwable) {
        Timber.e("load company $companyId failed: $t")
        // The callback can arrive after onDestroyView, when the synthetic view properties would be
        // null, so nothing is touched then.
        if (view == null) return
        progressBar.hide()
        tvCompanyName.setText(R.string.chart_load_failed)
    }

    private fun showCompany(company: Company) {
        if (view == null) return
        tvCompanyName.text = "${company.companyName} (${company.ticker})"
        // The price spannable is sized to the text view's current text size.
        tvPrice.text = company.getPriceSpannable(context, tvPrice.textSize.toInt())
        // Outside ChartsActivity the chart type falls back to "free".
        val chartType = (activity as? ChartsActivity)?.chartType ?: "free"
        // The image can finish after the view is gone, hence the null-safe progressBar.
        ImageLoader.load(ivChart, company.getChartUrl(chartType, term), false) { progressBar?.hide() }
        // Posted once per successful load and after the views are filled, so the activity may
        // receive one event per page.
        EventBus.post(CompanyLoadedEvent(company))
    }

    companion object {
        /**
         * The only place the arguments are set.
         */
        fun newInstance(companyId: String, term: String) = ChartFragment().apply {
            arguments = bundleOf("company_id" to companyId, "term" to term)
        }
    }
}
