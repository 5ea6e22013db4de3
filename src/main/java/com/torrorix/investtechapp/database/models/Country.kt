/*
 * Maps one row of the COUNTRY table, which MarketDao fills in bulk and joins to markets by
 * COUNTRY_ID. The database generates _id when it is left null, and every other column is optional,
 * so a partial row can be stored.
 */
package com.torrorix.investtechapp.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "COUNTRY")
data class Country(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long? = null,
    @ColumnInfo(name = "COUNTRY_ID") var countryId: Int? = null,
    @ColumnInfo(name = "DEFAULT_LANGUAGE_ID") var defaultLanguageId: String? = null,
    @ColumnInfo(name = "COUNTRY_CODE") var countryCode: String? = null,
    @ColumnInfo(name = "COUNTRY_NAME") var countryName: String? = null,
    @ColumnInfo(name = "APPLE_COUNTRY_CODE") var appleCountryCode: String? = null,
    @ColumnInfo(name = "DEFAULT_MARKET_CODE") var defaultMarketCode: String? = null
)
