/*
 * Holds one row of index analysis that Gson fills from the JSON keys named in each
 * @SerializedName, with every value kept as a String. Its display values are not stored: each read
 * passes those strings to CandidateFormatter or CompanyViews.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class IndicesAnalysis(
    @SerializedName("marketCode")
    @Expose
    var marketCode: String,

    @SerializedName("ticker")
    @Expose
    var ticker: String,

    @SerializedName("companyId")
    @Expose
    var companyId: String,

    @SerializedName("companyName")
    @Expose
    var companyName: String,

    @SerializedName("close")
    @Expose
    var close: String,

    @SerializedName("changeValue")
    @Expose
    var changeValue: String,

    @SerializedName("changePct")
    @Expose
    var changePercentage: String,

    @SerializedName("evaluationHeader")
    @Expose
    var evaluationArrowUrl: String,

    @SerializedName("term")
    @Expose
    var term: String,

    @SerializedName("imagePath")
    @Expose
    var chartUrl: String,

    @SerializedName("evaluation")
    @Expose
    var evaluation: String,

    @SerializedName("evaluationCode")
    @Expose
    var evaluationCode: String,

    @SerializedName("commentary")
    @Expose
    var commentary: String
) {
    /**
     * changeColor and changeString both come from changePercentage (JSON "changePct"). These
     * getters have no backing field, so they are recomputed on each read and stay out of equals
     * and copy.
     */
    val changeColor: Int
        get() = CandidateFormatter.changeColor(changePercentage)

    val changeString: String
        get() = CandidateFormatter.changeString(changePercentage, changeValue)

    /**
     * The arrow resource is chosen from evaluationCode, not from evaluationArrowUrl (JSON
     * "evaluationHeader").
     */
    val evaluationArrowResId: Int
        get() = CandidateFormatter.arrowResId(evaluationCode)

    /**
     * Built from companyId with the fixed "top20" argument, so the deserialized chartUrl (JSON
     * "imagePath") plays no part here.
     */
    val finalChartUrl: String
        get() = CompanyViews.chartUrl(companyId, "top20")
}
