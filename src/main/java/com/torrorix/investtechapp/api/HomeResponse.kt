/*
 * Gson model of the home payload, mapping "analysesDate", the "teaser" list of home items and a
 * nullable "whats_new" block.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.HomeItem

@Keep
data class HomeResponse(
    @Expose @SerializedName("analysesDate") val analysisDate: String = "",
    @Expose @SerializedName("teaser") val homeItemList: List<HomeItem>,
    @Expose @SerializedName("whats_new") val whatsNew: WhatsNew?
)
