/*
 * Keeps one LiveData for the marketCommentary backend call. getInstance scopes it to the activity,
 * so MarketCommentaryFragment observes the same instance that the activity uses.
 */
package com.torrorix.investtechapp.home.market_commentary

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.MarketCommentaryResponse
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * The market commentaries of the selected market, from the backend; the activity and its
 * fragment share it.
 */
class MarketCommentaryViewModel : ViewModel() {

    /**
     * Private, so only the read-only view from getMarketCommentary leaves this class.
     */
    private val marketCommentary = ApiRequests.liveData { it.marketCommentary() }

    fun getMarketCommentary(): LiveData<Resource<MarketCommentaryResponse>> = marketCommentary

    companion object {
        fun getInstance(activity: FragmentActivity): MarketCommentaryViewModel =
            ViewModelProvider(activity).get(MarketCommentaryViewModel::class.java)
    }
}
