/*
 * Gson model of market commentary that turns the parsed commentary list into flat rows of
 * MarketCommentaryRvItem. Rows with viewType 1 are titles. getTitleLevelRvItems gives a summary of
 * every commentary. getDetailLevelRvItems expands the one commentary at a given position.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryItem
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryRvItem

@Keep
data class MarketCommentaryResponse(
    @Expose @SerializedName("analysesDate") val analysisDate: String = "",
    @Expose @SerializedName("marketCommentary") val marketCommentary: List<MarketCommentaryItem>?
) {

    /**
     * Adds two rows per commentary: a title row, then a body holding the ingress text, a blank
     * line and one company name per line. A null list yields an empty result.
     */
    fun getTitleLevelRvItems(): MutableList<MarketCommentaryRvItem> {
        val rvItems = mutableListOf<MarketCommentaryRvItem>()
        marketCommentary?.forEach { marketCommentary ->
            // Title
            val item =
                MarketCommentaryRvItem(
                    text = marketCommentary.analyze.title,
                    viewType = 1
                )
            rvItems.add(item)

            //Content
            var rvContent = marketCommentary.analyze.ingress.text + "\n\n"
            // When stocks or stockList is null, the body is just the ingress followed by two
            // newlines.
            marketCommentary.analyze.stocks?.stockList?.forEach { stock ->
                rvContent += stock.companyName + "\n"
            }
            rvItems.add(MarketCommentaryRvItem(text = rvContent))
        }
        return rvItems
    }

    /**
     * position must be a valid index, because get throws on an out-of-range value. Only a null
     * list or a null analyze returns an empty result.
     */
    fun getDetailLevelRvItems(position: Int): MutableList<MarketCommentaryRvItem> {
        val rvItems = mutableListOf<MarketCommentaryRvItem>()
        marketCommentary?.get(position)?.let {
            val marketCommentary = it.analyze ?: return rvItems
            //Title
            val item =
                MarketCommentaryRvItem(
                    text = marketCommentary.title,
                    viewType = 1
                )
            rvItems.add(item)

            //Ingress
            val marketInfo =
                "${marketCommentary.marketInfo.numUpDown}\n\n ${marketCommentary.marketInfo.totalTurnOver}"
            // With numUpDown 5 and totalTurnOver 100, this builds "ingress\n\n 5\n\n 100", with
            // spaces after the line breaks.
            var rvContent =
                marketCommentary.ingress.text + "\n\n " + marketInfo
            rvItems.add(
                MarketCommentaryRvItem(
                    text = rvContent,
                    companyId = marketCommentary.ingress.companyId,
                    companyName = marketCommentary.ingress.companyName
                )
            )

            //Stocks
            marketCommentary.stocks?.stockList?.forEach { stock ->
                rvContent = stock.text
                rvItems.add(
                    MarketCommentaryRvItem(
                        text = rvContent,
                        companyId = stock.companyId,
                        companyName = stock.companyName
                    )
                )
            }
        }
        return rvItems
    }
}
