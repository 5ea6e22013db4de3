package com.torrorix.investtechapp.database.models

import androidx.room.ColumnInfo

/**
 * A row of the market list: a market joined with its country. The market's external code is the
 * FCM topic of its notifications.
 */
data class MarketItem(
    @ColumnInfo(name = "MARKET_ID") val id: Int?,
    @ColumnInfo(name = "MARKET_CODE") val code: String?,
    @ColumnInfo(name = "MARKET_NAME") val name: String?,
    @ColumnInfo(name = "COUNTRY_NAME") val country: String?,
    @ColumnInfo(name = "EXTERNAL_CODE") val topic: String?
)
