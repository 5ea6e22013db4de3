/*
 * Maps one JSON record of text, link, timestamp and image fields, each read as a nullable string.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin provides a no-argument constructor for Gson to use: absent
 * keys keep "", while explicit JSON nulls become null.
 */
@Keep
data class WhatsNew(
    @SerializedName("record_id")
    @Expose
    val recordId: String? = "",
    @SerializedName("header")
    @Expose
    val header: String? = "",
    @SerializedName("description")
    @Expose
    val desc: String? = "",
    @SerializedName("anchor_text")
    @Expose
    val anchorText: String? = "",
    @SerializedName("url")
    @Expose
    val url: String? = "",
    @SerializedName("timestamp")
    @Expose
    val timestamp: String? = "",
    @SerializedName("image_url")
    @Expose
    val imageUrl: String? = ""
)
