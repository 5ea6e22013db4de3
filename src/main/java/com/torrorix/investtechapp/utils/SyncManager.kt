/*
 * Keeps the market and country tables in step with the backend. The time of the last good sync
 * sits in a private "sync" preferences file: shouldSync compares it with one day, requestSync sets
 * it to zero, and sync, run from a coroutine, replaces both tables in one transaction and then
 * records the time.
 */
package com.torrorix.investtechapp.utils

import android.content.Context
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.database.models.Country
import com.torrorix.investtechapp.database.models.Market
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Fills the MARKET and COUNTRY tables from the backend's market list. A sync is due once a day, or
 * at once after [requestSync].
 */
class SyncManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("sync", Context.MODE_PRIVATE)

    fun requestSync() = prefs.edit().putLong(KEY_LAST_SYNC, 0).apply()

    /**
     * A zero time makes the difference the current time itself, so a requested sync is always due;
     * after a sync at 09:00, the next is due from 09:00 a day later.
     */
    fun shouldSync() = System.currentTimeMillis() - prefs.getLong(KEY_LAST_SYNC, 0) >= SYNC_INTERVAL

    suspend fun sync() = withContext(Dispatchers.IO) {
        try {
            // execute() blocks, hence the IO dispatcher; a failed status or an empty body returns
            // without touching the tables or the time, so the sync stays due.
            val response = ApiClientProvider.service().markets().execute().body() ?: return@withContext
            val db = AppSession.database()
            // The deletes and inserts commit together, so an exception part-way rolls the deletes
            // back as well.
            db.runInTransaction {
                db.getMarketDao().run {
                    deleteMarkets()
                    deleteCountries()
                    saveMarkets(response.markets.map {
                        Market(null, it.marketId, it.marketCode, it.marketName, it.countryId, it.externalCode, it.currencyCode, it.preference)
                    })
                    saveCountries(response.countries.map {
                        Country(null, it.countryId, it.defaultLanguageId, it.countryCode, it.countryName, it.appleCountryCode, it.defaultMarketCode)
                    })
                }
            }
            // The time is written only after the transaction has committed.
            prefs.edit().putLong(KEY_LAST_SYNC, System.currentTimeMillis()).apply()
        } catch (e: IOException) {
            Timber.e(e, "sync: market list not loaded")
        }
    }

    companion object {
        private const val KEY_LAST_SYNC = "last_sync"
        private val SYNC_INTERVAL = TimeUnit.DAYS.toMillis(1)

        // Its state lives in the preferences, so any instance will do
        fun getInstance(context: Context) = SyncManager(context.applicationContext)
    }
}
