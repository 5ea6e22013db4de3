/*
 * Wraps the todaysSignals backend call in one LiveData per ViewModel. getInstance scopes it to the
 * activity, so all of that activity's screens share a single request and its result.
 */
package com.torrorix.investtechapp.home.todays_signals

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.TodaysSignalsResponse
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * Today's buy signals of the selected market, from the backend.
 */
class TodaysSignalsViewModel : ViewModel() {

    /**
     * Private, so observers get only the read-only view from getTodaysSignals.
     */
    private val todaysSignals = ApiRequests.liveData { it.todaysSignals() }

    fun getTodaysSignals(): LiveData<Resource<TodaysSignalsResponse>> = todaysSignals

    companion object {
        fun getInstance(activity: FragmentActivity): TodaysSignalsViewModel =
            ViewModelProvider(activity).get(TodaysSignalsViewModel::class.java)
    }
}
