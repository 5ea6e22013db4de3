package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A market commentary as the home screen lists it: its title and ingress text.
 */
@Keep
data class MarketCommentary(
    @SerializedName("title") @Expose var title: String = "",
    @SerializedName("text") @Expose var text: String = "",
    @SerializedName("date") @Expose var date: String = ""
)
