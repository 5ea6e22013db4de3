/*
 * Gson model of a market commentary response: one analyze object holding market, date and title
 * strings, an ingress shaped like a stock entry, an optional stock list, and market breadth and
 * turnover figures.
 */
package com.torrorix.investtechapp.home.market_commentary

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class MarketCommentaryItem(
    @SerializedName("analyze") @Expose var analyze: Analyze
) {
    @Keep
    data class Analyze(
        @SerializedName("market") @Expose var market: String = "",
        @SerializedName("date") @Expose var date: String = "",
        @SerializedName("title") @Expose var title: String = "",
        @SerializedName("ingress") @Expose var ingress: Stocks.Stock,
        @SerializedName("stocks") @Expose var stocks: Stocks?,
        @SerializedName("marketInfo") @Expose var marketInfo: MarketInfo
    ) {
        /**
         * Both stocks and its stockList may be null, so readers must check each level before
         * iterating.
         */
        @Keep
        data class Stocks(
            @SerializedName("stock") @Expose var stockList: List<Stock>?
        ) {
            @Keep
            data class Stock(
                @SerializedName("ticker") @Expose var ticker: String = "",
                @SerializedName("companyId") @Expose var companyId: String = "",
                @SerializedName("companyName") @Expose var companyName: String = "",
                @SerializedName("text") @Expose var text: String = ""
            )
        }

        /**
         * numUpDown and totalTurnOver are kept as raw strings, so any numeric parsing falls to the
         * code that reads them.
         */
        @Keep
        data class MarketInfo(
            @SerializedName("numUpDown") @Expose var numUpDown: String = "",
            @SerializedName("totalTurnOver") @Expose var totalTurnOver: String = ""
        )
    }
}
