/*
 * Builds chart image URLs on the API base URL, adding this screen's image size and density from
 * ColorUtils.
 */
package com.torrorix.investtechapp.home.models

import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.utils.ColorUtils

/**
 * The chart image of a company on the backend's img.php, sized for this screen.
 */
fun buildChartUrl(companyId: String, chartType: String, chartTerm: String, chtParam: Int, scale: Float): String {
    return "${ApiClientProvider.baseUrl()}img.php?type=$chartType,$chartTerm&size=${ColorUtils.imageSize()}" +
            "&CompanyID=$companyId&cht=$chtParam&scale=$scale&variant=mobile&density=${ColorUtils.density()}"
}

object CompanyViews {
    /**
     * The term, cht and scale are fixed here; only the company and the chart type vary.
     */
    fun chartUrl(companyId: String, chartType: String): String =
        buildChartUrl(companyId, chartType, "4", 0, 0.6f)
}
