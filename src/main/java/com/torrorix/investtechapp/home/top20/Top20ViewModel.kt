/*
 * Wraps the top20 backend call in one LiveData per ViewModel. create scopes it to the activity, so
 * every screen that calls create shares the same result.
 */
package com.torrorix.investtechapp.home.top20

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.Top20Response
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * The top 20 companies of the selected market, from the backend.
 */
class Top20ViewModel : ViewModel() {

    /**
     * Public and mutable, so a screen can set a value here as well as observe it.
     */
    val resources: MutableLiveData<Resource<Top20Response>> = ApiRequests.liveData { it.top20() }

    companion object {
        fun create(activity: FragmentActivity): Top20ViewModel =
            ViewModelProvider(activity).get(Top20ViewModel::class.java)
    }
}
