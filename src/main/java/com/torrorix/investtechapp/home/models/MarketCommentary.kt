package com.torrorix.investtechapp.home.models

import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryItem

/**
 * A commentary of the home data: the same item the market commentary screen lists.
 */
typealias MarketCommentary = MarketCommentaryItem
