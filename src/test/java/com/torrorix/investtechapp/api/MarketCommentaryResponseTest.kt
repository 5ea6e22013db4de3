/*
 * Parses a two-commentary sample with Gson and checks how MarketCommentaryResponse flattens it
 * into list rows at a title level and at a detail level. It also checks that two resource ids
 * written out as numbers still name the expected resources.
 */
package com.torrorix.investtechapp.api

import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketCommentaryResponseTest {

    private val json = """{"analysesDate":"2021-03-01","marketCommentary":[
        {"analyze":{"title":"Oslo","ingress":{"text":"Up","companyId":"1","companyName":"Index"},
         "marketInfo":{"numUpDown":"10/5","totalTurnOver":"3 bn"},
         "stocks":{"stock":[{"companyId":"7","companyName":"Acme","text":"Buy"},
                            {"companyId":"8","companyName":"Beta","text":"Sell"}]}}},
        {"analyze":{"title":"Paris","ingress":{"text":"Flat"},"marketInfo":{},"stocks":null}}]}"""

    private val response = Gson().fromJson(json, MarketCommentaryResponse::class.java)

    @Test
    fun titleLevelGivesTitleAndContentRowPerCommentary() {
        val rows = response.getTitleLevelRvItems()
        // The title level gives, for each commentary, a title row of view type 1 followed by a
        // content row of view type 0.
        assertEquals(listOf(1, 0, 1, 0), rows.map { it.viewType })
        assertEquals("Oslo", rows[0].text)
        // Content text is the ingress, a blank line, then each stock's company name on its own
        // line; with null stocks only the ingress and the blank line are left.
        assertEquals("Up\n\nAcme\nBeta\n", rows[1].text)
        assertEquals("Flat\n\n", rows[3].text)
        // A null commentary list gives no rows at all.
        assertEquals(0, response.copy(marketCommentary = null).getTitleLevelRvItems().size)
    }

    @Test
    fun detailLevelGivesTitleIngressAndOneRowPerStock() {
        val rows = response.getDetailLevelRvItems(0)
        // At detail level the ingress row joins in the market info fields, and each stock gives a
        // row with its own text; the title row's companyId is empty.
        assertEquals(listOf("Oslo", "Up\n\n 10/5\n\n 3 bn", "Buy", "Sell"), rows.map { it.text })
        assertEquals(listOf("", "1", "7", "8"), rows.map { it.companyId })
        // The second commentary has null stocks, so it gives only its title and ingress rows.
        assertEquals(2, response.getDetailLevelRvItems(1).size)
    }

    @Test
    fun pinnedResourceIdsResolve() {
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("Cancel", res.getString(2131755056))
        assertEquals("toolbar", res.getResourceEntryName(2131296800))
    }
}
