package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
        0 -> content.barometer
        1 -> content.marketCommentaryList
        2 -> content.todaysSignalsList
        3 -> content.indicesAnalysis
        4 -> content.indicesEvaluationList
        5 -> content.todaysCandidateList
        // Ids 6 and 7 both return the same company list.
        6, 7 -> content.companyList
        // Any other id, including other negative ones, yields null, so callers must handle it.
        8 -> content.webTv
        else -> null
    }

    /**
     * A new Promotion is built on every getData call for a promotion id. It is the only way out
     * for the private text fields.
     */
    @Keep
    data class Promotion(var id: Int, var description: String, var buttonText: String, var readMoreText: String, var discountText: String)
}
