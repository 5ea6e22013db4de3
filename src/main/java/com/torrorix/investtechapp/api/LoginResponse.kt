package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * "1" when the credentials belong to a web subscriber.
 */
@Keep
data class LoginResponse(
    @SerializedName("webSubscriber")
    @Expose
    val webSubscriber: String
)
