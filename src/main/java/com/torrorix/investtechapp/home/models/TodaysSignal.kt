package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Today's Signal model.
 */
@Keep
data class TodaysSignal(
    @SerializedName("companyId") @Expose var companyId: String,
    @SerializedName("companyName") @Expose var companyName: String,
    @SerializedName("ticker") @Expose var ticker: String,
    @SerializedName("evaluation") @Expose var evaluationArrowUrl: String,
    @SerializedName("data") @Expose var description: String
)
