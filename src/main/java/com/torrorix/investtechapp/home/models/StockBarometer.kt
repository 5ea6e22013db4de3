package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * How many of the market's stocks have a positive, neutral or negative evaluation.
 */
@Keep
data class StockBarometer(
    @SerializedName("positive") @Expose var positive: Int = 0,
    @SerializedName("neutral") @Expose var neutral: Int = 0,
    @SerializedName("negative") @Expose var negative: Int = 0
)
