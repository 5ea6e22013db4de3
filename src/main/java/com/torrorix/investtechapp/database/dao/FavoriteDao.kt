/*
 * Room DAO for favourite companies, keyed by companyId.
 */
package com.torrorix.investtechapp.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrorix.investtechapp.database.models.Favorite

@Dao
interface FavoriteDao {

    /**
     * Returns null when no favourite has that id.
     */
    @Query("SELECT * FROM Favorite WHERE companyId = :companyId")
    fun findByCompanyId(companyId: String): Favorite?

    @Query("SELECT * FROM Favorite LIMIT :limit")
    fun findAll(limit: Int): List<Favorite>

    /**
     * Number of saved favourites.
     */
    @Query("SELECT COUNT(*) FROM Favorite")
    fun count(): Int

    /**
     * REPLACE: saving a Favorite whose companyId exists overwrites that row, for example to change
     * its note.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(favorite: Favorite)

    /**
     * Room matches the row by primary key; FavoriteDaoImpl deletes by companyId.
     */
    @Delete
    fun delete(favorite: Favorite)

    @Query("DELETE FROM Favorite")
    fun deleteAll()
}
