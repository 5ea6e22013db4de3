/*
 * Wraps one parsed home screen entry, and getData returns the payload for that entry by its id:
 * either a Promotion built from the item's text fields or one section of its Content.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.constants.HomeItemType

@Keep
data class HomeItem(
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("title") @Expose
    var title: String,
    @SerializedName("content") @Expose
    var content: Content,
    @SerializedName("description") @Expose
    private var description: String,
    @SerializedName("buyButtonText") @Expose
    private var buttonText: String,
    @SerializedName("readMoreText") @Expose
    private var readMoreText: String,
    @SerializedName("discountButtonText") @Expose
    var discountText: String
) {
    // Negative ids are promotion items; the others select a section of the content.
    fun getData(): Any? = when (id) {
        -10, -15, -25 -> Promotion(id, description, buttonText, readMoreText, discountText)
        // Branches are tried in order and the first match wins. An id matching none of them yields
        // null, so callers must cast the Any? result for each id.
        HomeItemType.STOCK_BAROMETER -> content.barometer
        HomeItemType.MARKET_COMMENTARY -> content.marketCommentaryList
        HomeItemType.TODAYS_SIGNALS -> content.todaysSignalsList
        HomeItemType.INDICES_ANALYSIS -> content.indicesAnalysis
        HomeItemType.INDICES_EVALUATION -> content.indicesEvaluationList
        HomeItemType.TODAYS_CANDIDATES -> content.todaysCandidateList
        // Both ids return the same company list.
        HomeItemType.TOP_20, HomeItemType.FAVORITES -> content.companyList
        HomeItemType.WEB_TV -> content.webTv
        else -> null
    }

    /**
     * Promotion carries the private text fields out to callers.
     */
    @Keep
    data class Promotion(var id: Int, var description: String, var buttonText: String, var readMoreText: String, var discountText: String)
}
