/*
 * Gson model pairing the "analysesDate" string with the "analyses" list of indices analyses, using
 * the JSON keys named in the annotations.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.IndicesAnalysis

@Keep
data class IndicesAnalysisResponse(
    @Expose @SerializedName("analysesDate") val analysisDate: String = "",
    @Expose @SerializedName("analyses") val analysisList: List<IndicesAnalysis>
)
