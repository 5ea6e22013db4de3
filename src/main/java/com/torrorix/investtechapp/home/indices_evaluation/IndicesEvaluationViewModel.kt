/*
 * Exposes the backend's indices evaluation as LiveData in a ViewModel scoped to the activity, so
 * that activity's fragments share one instance.
 */
package com.torrorix.investtechapp.home.indices_evaluation

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.IndicesEvaluationResponse
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * The evaluation of the indices, from the backend.
 */
class IndicesEvaluationViewModel : ViewModel() {

    val ldIndicesEvaluation: LiveData<Resource<IndicesEvaluationResponse>> = ApiRequests.liveData { it.indicesEvaluation() }

    companion object {
        /**
         * Repeated calls with the same activity return the same instance for as long as that
         * activity's ViewModelStore lives.
         */
        fun create(activity: FragmentActivity): IndicesEvaluationViewModel =
            ViewModelProvider(activity).get(IndicesEvaluationViewModel::class.java)
    }
}
