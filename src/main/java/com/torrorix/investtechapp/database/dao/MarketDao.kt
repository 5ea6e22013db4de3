/*
 * Declares the database access for markets and their countries: bulk inserts, whole-table deletes
 * and one joined read that lists markets for display.
 */
package com.torrorix.investtechapp.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.torrorix.investtechapp.database.models.Country
import com.torrorix.investtechapp.database.models.Market
import com.torrorix.investtechapp.database.models.MarketItem

@Dao
interface MarketDao {

    /**
     * LEFT JOIN keeps a market whose country is missing, with a null country name.
     */
    @Query("SELECT m.MARKET_ID, m.MARKET_CODE, m.MARKET_NAME, c.COUNTRY_NAME, m.EXTERNAL_CODE FROM MARKET m LEFT JOIN COUNTRY c ON c.COUNTRY_ID = m.COUNTRY_ID ORDER BY m.PREFERENCE, m.MARKET_NAME")
    fun getMarketItems(): List<MarketItem>

    @Insert
    fun saveMarkets(markets: List<Market>)

    @Insert
    fun saveCountries(countries: List<Country>)

    @Query("DELETE FROM MARKET")
    fun deleteMarkets()

    @Query("DELETE FROM COUNTRY")
    fun deleteCountries()
}
