/*
 * Holds the home screen payload that Gson fills from JSON. Each property is read from the key
 * named in its SerializedName annotation, so Kotlin names such as webTv differ from wire keys such
 * as video.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming or removing these members, so Gson's reflection still finds
 * them.
 */
@Keep
data class Content(
    @SerializedName("stockBarometer") @Expose
    var barometer: StockBarometer,
    @SerializedName("marketCommentary") @Expose
    var marketCommentaryList: List<MarketCommentary>,
    @SerializedName("video") @Expose
    var webTv: WebTv,
    @SerializedName("signals") @Expose
    var todaysSignalsList: List<TodaysSignal>,
    @SerializedName("analyses") @Expose
    var indicesAnalysis: IndicesAnalysis,
    @SerializedName("title") @Expose
    var titles: IndicesEvaluation,
    @SerializedName("evaluation") @Expose
    var indicesEvaluationList: List<IndicesEvaluation>,
    @SerializedName("case") @Expose
    var todaysCandidateList: List<TodaysCandidate>,
    @SerializedName("company") @Expose
    var companyList: List<Company>

)
