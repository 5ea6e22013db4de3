/*
 * Starts BlackChartActivity for a company, with the chart type and term as extras, after posting
 * BlackChartOpenEvent so its subscribers hear of it before the activity starts.
 */
package com.torrorix.investtechapp.charts.black_chart

import android.app.Activity
import android.content.Intent
import com.torrorix.investtechapp.charts.events.BlackChartOpenEvent
import com.torrorix.investtechapp.home.models.Company
import com.torrorix.investtechapp.utils.EventBus

fun Activity.openBlackChart(company: Company, period: String, chartType: String) {
    EventBus.post(BlackChartOpenEvent())
    startActivity(Intent(this, BlackChartActivity::class.java)
        .putExtra("arg_company", company)
        .putExtra("arg_chart_type", chartType)
        .putExtra("arg_chart_term", period))
}
