/*
 * Id constants for the home sections, their title resources, and parsing of the saved order string
 * into a list of ids, which stay strings.
 */
package com.torrorix.investtechapp.constants

import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R

/**
 * The sections of the home tab, by the id of their HomeItem. The saved home order is a comma
 * separated list of these ids; the sections not in it are not shown.
 */
object HomeItemType {
    const val STOCK_BAROMETER = 0
    const val MARKET_COMMENTARY = 1
    const val TODAYS_SIGNALS = 2
    const val INDICES_ANALYSIS = 3
    const val INDICES_EVALUATION = 4
    const val TODAYS_CANDIDATES = 5
    const val TOP_20 = 6
    const val FAVORITES = 7
    const val WEB_TV = 8

    /**
     * Shows all nine sections: barometer, commentary, favourites, candidates, signals, indices
     * analysis, indices evaluation, web TV, and top 20 last.
     */
    const val DEFAULT_ORDER = "0,1,7,5,2,3,4,8,6"

    /**
     * Title resource for each section id.
     */
    val nameResIdMap: Map<Int, Int> = mapOf(
        STOCK_BAROMETER to R.string.home_stock_barometer,
        MARKET_COMMENTARY to R.string.home_market_commentary,
        TODAYS_SIGNALS to R.string.home_todays_signals,
        INDICES_ANALYSIS to R.string.home_indices_analysis,
        INDICES_EVALUATION to R.string.home_indices_evaluation,
        TODAYS_CANDIDATES to R.string.home_todays_candidates,
        TOP_20 to R.string.home_top_20,
        FAVORITES to R.string.home_favorites,
        WEB_TV to R.string.home_web_tv
    )

    /**
     * For example, " 0, 1,,7 " gives ["0", "1", "7"], and "" gives an empty list. Ids are not
     * checked against the constants above.
     */
    fun parseOrder(order: String): List<String> = order.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * The ids of the shown sections, in the saved order.
     */
    fun getActiveItems(): List<String> = parseOrder(AppSession.preferences().getHomeOrder() ?: DEFAULT_ORDER)
}
