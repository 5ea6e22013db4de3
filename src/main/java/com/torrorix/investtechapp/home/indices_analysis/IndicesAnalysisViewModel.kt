/*
 * Wraps the indicesAnalysis backend call in a LiveData of Resource, made once per ViewModel.
 * Because create scopes it to the activity, every screen of that activity observes the same
 * request and result.
 */
package com.torrorix.investtechapp.home.indices_analysis

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.IndicesAnalysisResponse
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * The indices analysis of the selected market, from the backend.
 */
class IndicesAnalysisViewModel : ViewModel() {

    /**
     * Typed as read-only LiveData, so observers cannot post values into it.
     */
    val ldIndicesAnalysis: LiveData<Resource<IndicesAnalysisResponse>> = ApiRequests.liveData { it.indicesAnalysis() }

    companion object {
        fun create(activity: FragmentActivity): IndicesAnalysisViewModel =
            ViewModelProvider(activity).get(IndicesAnalysisViewModel::class.java)
    }
}
