/*
 * Holds one daily candidate record that Gson maps from JSON, with every field kept as a raw
 * string. Its methods turn those strings into display values: a chart image URL built from the API
 * base URL, the image size and density and the company ID, plus change text, colour and an arrow
 * resource, all three computed by CandidateFormatter.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.utils.ColorUtils

/**
 * Today's candidate model.
 */
@Keep
data class TodaysCandidate(
    @SerializedName("type") @Expose var type: String,
    @SerializedName("market") @Expose var market: String,
    @SerializedName("date") @Expose var date: String,
    @SerializedName("language") @Expose var language: String,
    @SerializedName("formattedDate") @Expose var formattedDate: String,
    @SerializedName("staticText") @Expose var staticText: String,
    @SerializedName("ticker") @Expose var ticker: String,
    @SerializedName("assetName") @Expose var assetName: String,
    @SerializedName("close") @Expose var close: String,
    @SerializedName("techScore") @Expose var techScore: String,
    @SerializedName("evaluationCode") @Expose var evaluationCode: String,
    @SerializedName("evaluationText") @Expose var evaluationText: String,
    @SerializedName("text") @Expose var text: String,
    @SerializedName("companyId") @Expose var companyId: String,
    @SerializedName("changePct") @Expose var changePercentage: String,
    @SerializedName("changeVal") @Expose var changeValue: String
) {
    fun getChartUrl(): String {
        // Size and density are read again on every call, not stored in the model.
        val size = ColorUtils.imageSize()
        val density = ColorUtils.density()
        // The type and variant query values are fixed; only the size, company ID and density
        // change between calls.
        return "${ApiClientProvider.baseUrl()}img.php?type=top20,4&size=$size&CompanyID=$companyId&variant=mobile&density=$density"
    }

    /**
     * Both raw strings go to the formatter unparsed, exactly as the JSON supplied them.
     */
    fun getChangeString(): String = CandidateFormatter.changeString(changePercentage, changeValue)

    /**
     * The colour depends on the percentage alone; the change value is not passed.
     */
    fun getChangeColor(): Int = CandidateFormatter.changeColor(changePercentage)

    /**
     * The arrow is chosen from evaluationCode only, and evaluationText plays no part.
     */
    fun getEvaluationArrowResId(): Int = CandidateFormatter.arrowResId(evaluationCode)
}
