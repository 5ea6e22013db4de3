/*
 * Holds one row of the indices evaluation list, filled by Gson from the JSON keys named in each
 * @SerializedName. Each read of an arrow getter maps the short, medium or long string to an arrow
 * resource through CandidateFormatter.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity

@Keep
data class IndicesEvaluation(
    @SerializedName("companyId")
    @Expose
    var companyId: String,

    @SerializedName("index")
    @Expose
    var index: String,

    @SerializedName("ticker")
    @Expose
    var ticker: String,

    @SerializedName("close")
    @Expose
    var close: String,

    @SerializedName("change")
    @Expose
    var change: String,

    @SerializedName("short")
    @Expose
    var short: String,

    @SerializedName("medium")
    @Expose
    var medium: String,

    @SerializedName("long")
    @Expose
    var long: String,

    var viewType: Int
) {
    // Declared in the body so it stays out of equals, hashCode, toString and copy
    var sortOption: IndicesEvaluationActivity.SortOption = IndicesEvaluationActivity.SortOption.INDEX

    /**
     * All three term arrows use the same CandidateFormatter.arrowResId mapping as
     * IndicesAnalysis.evaluationArrowResId, so one code string gives the same arrow in both
     * models.
     */
    val shortTermArrowRes: Int
        get() = CandidateFormatter.arrowResId(short)

    val mediumTermArrowRes: Int
        get() = CandidateFormatter.arrowResId(medium)

    val longTermArrowRes: Int
        get() = CandidateFormatter.arrowResId(long)
}
