/*
 * Entry points that build the chart screen's intent and start it on the given activity.
 */
package com.torrorix.investtechapp.charts

import android.app.Activity

/**
 * Opens the chart screen of a company: the one way into [ChartsActivity.createIntent].
 */
object ChartLauncher {
    /**
     * The Activity extension below passes chartType by name, so chartMode keeps its default.
     */
    fun openChart(activity: Activity, companyId: String, chartMode: String = "chart_mode_normal", chartType: String = "free") =
        activity.startActivity(ChartsActivity.createIntent(activity, companyId, chartMode, chartType))
}

/**
 * Opens the chart of [companyId]; [chartType] is the chart type ("free" or "top20").
 */
fun Activity.openChart(companyId: String, chartType: String = "free") =
    ChartLauncher.openChart(this, companyId, chartType = chartType)
