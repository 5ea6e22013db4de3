/*
 * Wraps the JSON "video" array, which Gson reads into a list of WebTv items.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.WebTv

@Keep
data class WebTvResponse(
    @SerializedName("video")
    @Expose
    val webTvList: List<WebTv>
)
