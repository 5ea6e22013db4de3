/*
 * Gson model of the markets.php answer: a list of markets and a list of countries, each JSON key
 * mapped to one field by @SerializedName. Markets refer to their country through countryId. @Keep
 * stops shrinking from removing or renaming the classes and fields that Gson fills by reflection.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The market list for the database sync: one row per MARKET and per COUNTRY table row.
 */
@Keep
data class MarketsResponse(
    @Expose @SerializedName("markets") val markets: List<MarketData>,
    @Expose @SerializedName("countries") val countries: List<CountryData>
) {
    /**
     * One market; countryId matches a CountryData.countryId in the same response.
     */
    @Keep
    data class MarketData(
        @Expose @SerializedName("marketId") val marketId: Int,
        @Expose @SerializedName("marketCode") val marketCode: String,
        @Expose @SerializedName("marketName") val marketName: String,
        @Expose @SerializedName("countryId") val countryId: Int,
        @Expose @SerializedName("externalCode") val externalCode: String,
        @Expose @SerializedName("currencyCode") val currencyCode: String,
        @Expose @SerializedName("preference") val preference: Int
    )

    /**
     * One country.
     */
    @Keep
    data class CountryData(
        @Expose @SerializedName("countryId") val countryId: Int,
        @Expose @SerializedName("defaultLanguageId") val defaultLanguageId: String,
        @Expose @SerializedName("countryCode") val countryCode: String,
        @Expose @SerializedName("countryName") val countryName: String,
        @Expose @SerializedName("appleCountryCode") val appleCountryCode: String,
        @Expose @SerializedName("defaultMarketCode") val defaultMarketCode: String
    )
}
