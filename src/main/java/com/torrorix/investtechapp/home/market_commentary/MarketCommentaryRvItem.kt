/*
 * One row of a market commentary list: text, its company, and a viewType telling item rows from
 * header rows.
 */
package com.torrorix.investtechapp.home.market_commentary

import androidx.annotation.Keep

@Keep
data class MarketCommentaryRvItem(
    var text: String = "",
    var companyId: String = "",
    var companyName: String = "",
    var viewType: Int = TYPE_ITEM
) {
  companion object {
    const val TYPE_ITEM = 0
    const val TYPE_HEADER = 1
  }
}
