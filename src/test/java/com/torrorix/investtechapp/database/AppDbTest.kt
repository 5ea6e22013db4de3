/*
 * Checks AppDb's schema and its favourite and recent-search DAOs on a Robolectric database. Each
 * test gets a database from AppDb.create before it runs and closes it afterwards.
 */
package com.torrorix.investtechapp.database

import org.robolectric.RuntimeEnvironment
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.database.models.RecentSearch
import com.torrorix.investtechapp.home.models.Company
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDbTest {
    private lateinit var db: AppDb

    @Before
    fun setUp() {
        db = AppDb.create(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun schemaOfAppDbImplPassesItsOwnValidation() {
        // Without room_master_table, opening validates every table, as for a pre-packaged database
        db.openHelper.writableDatabase.execSQL("DROP TABLE room_master_table")
        // Reopening the database and touching writableDatabase is what runs the check. The test
        // has no assert because a mismatch throws.
        db.close()
        db = AppDb.create(RuntimeEnvironment.getApplication())
        db.openHelper.writableDatabase
    }

    @Test
    fun favoriteFromCompanyIsFoundCountedListedAndDeleted() {
        val dao = db.getFavoriteDao()
        val company = Company(companyName = "Acme", companyId = "42", ticker = "ACM")
        dao.save(Favorite(company))
        dao.save(Favorite(Company(companyName = "Bolt", companyId = "7", ticker = "BLT")))
        // saving again with a note replaces the row
        dao.save(Favorite(company).apply { note = "buy"; noteTimestamp = "1" })

        // The stored row now carries the note and timestamp, and two separately built Favorite
        // objects compare equal by value.
        assertEquals(Favorite("Acme", "42", "ACM", "buy", "1"), dao.findByCompanyId("42"))
        // There are two rows after three saves, because the third save replaced the first.
        assertEquals(2, dao.count())
        // findAll takes a row limit, so 1 returns one of the two rows.
        assertEquals(1, dao.findAll(1).size)
        // A new Favorite built from the same company, without a note, still removes the stored row
        // that has one.
        dao.delete(Favorite(company))
        assertNull(dao.findByCompanyId("42"))
        assertEquals(listOf("7"), dao.findAll(10).map { it.companyId })
        dao.deleteAll()
        assertEquals(0, dao.count())
    }

    @Test
    fun recentSearchesComeNewestFirstAndOneTickerKeepsOneRow() {
        db.saveRecentSearch(RecentSearch("ACM", "42", "no", "Acme", timestamp = 1))
        db.saveRecentSearch(RecentSearch("BLT", "7", "no", "Bolt", timestamp = 2))
        // Repeats ACM with a later timestamp.
        db.saveRecentSearch(RecentSearch("ACM", "42", "no", "Acme", timestamp = 3))

        // ACM with timestamp 3 comes before BLT with 2 and appears only once; a limit of 1 keeps
        // only the newest.
        assertEquals(listOf("ACM", "BLT"), db.getRecentSearchDao().findRecent(10).map { it.ticker })
        assertEquals(listOf("ACM"), db.getRecentSearchDao().findRecent(1).map { it.ticker })
    }
}
