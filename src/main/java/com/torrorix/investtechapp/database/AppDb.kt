/*
 * Room database of markets, countries, favourites and recent searches at schema version 3.
 * InvestTechApp builds it once per process through create(). Callers reach the tables through the
 * abstract DAO getters, and clearAllTables() empties every table in one transaction before
 * shrinking the file.
 */
package com.torrorix.investtechapp.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrorix.investtechapp.database.dao.FavoriteDao
import com.torrorix.investtechapp.database.dao.MarketDao
import com.torrorix.investtechapp.database.dao.RecentSearchDao
import com.torrorix.investtechapp.database.models.Country
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.database.models.Market
import com.torrorix.investtechapp.database.models.RecentSearch

/**
 * The app's database. Its implementation is the checked-in AppDb_Impl, which Room finds by name;
 * Room's annotation processor is not run, so the DAO implementations are written by hand.
 */
@Database(entities = [Market::class, Country::class, Favorite::class, RecentSearch::class], version = 3)
abstract class AppDb : RoomDatabase() {

    abstract fun getMarketDao(): MarketDao

    abstract fun getFavoriteDao(): FavoriteDao

    abstract fun getRecentSearchDao(): RecentSearchDao

    /**
     * Shortcut that saves through the recent-search DAO.
     */
    fun saveRecentSearch(recentSearch: RecentSearch) = getRecentSearchDao().save(recentSearch)

    override fun clearAllTables() {
        // Throws if called on the main thread, even though create() allows main-thread queries.
        super.assertNotMainThread()
        val db = super.getOpenHelper().writableDatabase
        try {
            // All four deletes commit together or not at all.
            super.beginTransaction()
            db.execSQL("DELETE FROM `MARKET`")
            db.execSQL("DELETE FROM `COUNTRY`")
            db.execSQL("DELETE FROM `Favorite`")
            db.execSQL("DELETE FROM `RecentSearch`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Copies the write-ahead log into the main file before the file is compacted.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an
            // outer one.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    companion object {
        // The screens read and write favourites and recent searches on the main thread.
        fun create(context: Context): AppDb =
            Room.databaseBuilder(context, AppDb::class.java, "app_db").allowMainThreadQueries().build()
    }
}
