/*
 * Gson model that reads the company object from either the "header" or the "company" JSON key.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.Company

@Keep
data class ChartResponse(
    @Expose @SerializedName(value = "header", alternate = ["company"]) val company: Company
)
