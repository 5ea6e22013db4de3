/*
 * Maps one row of the MARKET table. The database generates _id when it is left null, and
 * COUNTRY_ID links to a Country row. PREFERENCE is the first sort key of the market list, with
 * MARKET_NAME breaking ties.
 */
package com.torrorix.investtechapp.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "MARKET")
data class Market(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long? = null,
    @ColumnInfo(name = "MARKET_ID") var marketId: Int? = null,
    @ColumnInfo(name = "MARKET_CODE") var marketCode: String? = null,
    @ColumnInfo(name = "MARKET_NAME") var marketName: String? = null,
    @ColumnInfo(name = "COUNTRY_ID") var countryId: Int? = null,
    @ColumnInfo(name = "EXTERNAL_CODE") var externalCode: String? = null,
    @ColumnInfo(name = "CURRENCY_CODE") var currencyCode: String? = null,
    @ColumnInfo(name = "PREFERENCE") var preference: Int? = null
)
