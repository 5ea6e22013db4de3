/*
 * Wraps the webTv backend call in one LiveData per ViewModel. create scopes it to the activity, so
 * every screen that calls create shares the same result.
 */
package com.torrorix.investtechapp.home.web_tv

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.WebTvResponse
import com.torrorix.investtechapp.api.requests.ApiRequests

/**
 * The web TV videos in the app's language, from the backend.
 */
class WebTvViewModel : ViewModel() {

    /**
     * Public and mutable, so a screen can set a value here as well as observe it.
     */
    val resources: MutableLiveData<Resource<WebTvResponse>> = ApiRequests.liveData { it.webTv() }

    companion object {
        fun create(activity: FragmentActivity): WebTvViewModel =
            ViewModelProvider(activity).get(WebTvViewModel::class.java)
    }
}
