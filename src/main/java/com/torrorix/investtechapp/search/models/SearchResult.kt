/*
 * Holds one search hit as parsed by Gson, with every field defaulting to an empty string when
 * absent. Colour and change text are built by CandidateFormatter from the change fields.
 * isFromRecentSearchDb tells price-less entries apart from full ones, and toRecentSearch keeps
 * only the identity fields.
 */
package com.torrorix.investtechapp.search.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.database.models.RecentSearch
import com.torrorix.investtechapp.home.models.CandidateFormatter

/**
 * Keeps the class and its members from being stripped or renamed by code shrinking, which
 * reflection-based Gson parsing depends on.
 */
@Keep
data class SearchResult(
    @Expose @SerializedName("ticker") var ticker: String = "",
    @Expose @SerializedName("companyId") var companyId: String = "",
    @Expose @SerializedName("countryCode") var countryCode: String = "",
    @Expose @SerializedName("companyName") var companyName: String = "",
    @Expose @SerializedName("currency") var currency: String = "",
    @Expose @SerializedName("lastClose") var closePrice: String = "",
    @Expose @SerializedName("changePct") var changePercentage: String = "",
    @Expose @SerializedName("changeVal") var changeValue: String = "",
) {
    fun getChangeColor(isDarkTheme: Boolean = false) =
        CandidateFormatter.changeColor(changePercentage, isDarkTheme)

    fun getChangeString() = CandidateFormatter.changeString(changePercentage, changeValue)

    val isFromRecentSearchDb: Boolean get() {
        // True only when all three price fields are empty. A hit with closePrice "12.5" but empty
        // change fields returns false.
        return closePrice.isEmpty() && changePercentage.isEmpty() && changeValue.isEmpty()
    }

    fun toRecentSearch(): RecentSearch {
        // Currency, price and change values are not carried over.
        return RecentSearch(ticker = ticker, companyId = companyId, countryCode = countryCode, companyName = companyName)
    }
}
