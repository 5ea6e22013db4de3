/*
 * Holds the single "access" string that Gson reads from a JSON response.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class WebSubsCheckResponse(
    @SerializedName("access")
    @Expose
    val access: String
)
