/*
 * Checks that a requested sync pulls the market list from BackendStandIn into the database, clears
 * the pending request and replaces rows when run again. tearDown stops the server and clears the
 * base URL property after each test.
 */
package com.torrorix.investtechapp.utils

import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.database.models.MarketItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    @After
    fun tearDown() {
        BackendStandIn.stop()
        System.clearProperty(ApiClientProvider.BASE_URL_PROPERTY)
    }

    @Test
    fun requestedSyncFillsTheMarketListOnce() {
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        val syncManager = SyncManager.getInstance(RuntimeEnvironment.getApplication())
        syncManager.requestSync()
        // requestSync only marks a sync as due; nothing is fetched until sync runs.
        assertTrue(syncManager.shouldSync())

        runBlocking { syncManager.sync() }
        assertFalse(syncManager.shouldSync())
        // a second sync replaces the rows rather than adding to them
        runBlocking { syncManager.sync() }

        val items = AppSession.database().getMarketDao().getMarketItems()
        // Three rows after two syncs; the expected first row is the first market in the data
        // BackendStandIn serves.
        assertEquals(3, items.size)
        assertEquals(MarketItem(441, "992", "London", "United Kingdom", "LSE"), items[0])
    }
}
