/*
 * Reads the market list from the database once, on first access, and keeps it in a LiveData scoped
 * to the activity.
 */
package com.torrorix.investtechapp.market

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.database.models.MarketItem

/**
 * The markets with their countries, as the last sync (utils.SyncManager) stored them.
 */
class MarketsViewModel : ViewModel() {

    /**
     * lazy defers the DAO query until getMarkets is first called. The query runs on the calling
     * thread and is never repeated, so a later sync does not reach this instance.
     */
    private val marketList: LiveData<List<MarketItem>?> by lazy {
        MutableLiveData<List<MarketItem>?>(AppSession.database().getMarketDao().getMarketItems())
    }

    fun getMarkets(): LiveData<List<MarketItem>?> = marketList

    companion object {
        fun create(activity: FragmentActivity) = ViewModelProvider(activity).get(MarketsViewModel::class.java)
    }
}
