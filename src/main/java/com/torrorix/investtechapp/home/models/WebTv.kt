/*
 * Read by Gson. Every field has a default, so Kotlin provides a no-arg constructor and any JSON
 * field that is absent stays empty.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class WebTv(
    @SerializedName("videoId") @Expose var videoId: String = "",
    @SerializedName("videoUrl") @Expose var videoUrl: String = "",
    @SerializedName("title") @Expose var title: String = ""
)
