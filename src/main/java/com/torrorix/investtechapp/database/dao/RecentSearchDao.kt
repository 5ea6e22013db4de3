/*
 * Declares the recent-search history: newest entries first with a caller-given limit, and a save
 * that replaces any entry with the same key.
 */
package com.torrorix.investtechapp.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrorix.investtechapp.database.models.RecentSearch

@Dao
interface RecentSearchDao {

    @Query("SELECT * FROM RecentSearch ORDER BY timestamp DESC LIMIT :limit")
    fun findRecent(limit: Int): List<RecentSearch>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(recentSearch: RecentSearch)
}
