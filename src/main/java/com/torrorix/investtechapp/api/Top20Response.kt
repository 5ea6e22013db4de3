/*
 * Maps a JSON response that lists Company entries under the "company" key, with an "analysesDate"
 * string beside them.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.Company

@Keep
data class Top20Response (
    @SerializedName("company")
    @Expose
    val companyList: List<Company>,
    @SerializedName("analysesDate")
    @Expose
    val analysisDate : String = ""
)
