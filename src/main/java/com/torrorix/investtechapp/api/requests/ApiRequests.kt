/*
 * Connects ApiService calls to ResourceLiveData: liveData() wraps a call as a blocking loader for
 * the background executor, and fetch() and refresh() start that loader again.
 */
package com.torrorix.investtechapp.api.requests

import androidx.lifecycle.LiveData
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.ApiService
import com.torrorix.investtechapp.api.Resource
import retrofit2.Call
import retrofit2.HttpException
import java.io.IOException

object ApiRequests {

    /**
     * A LiveData of the backend call that [call] makes on the service. A non-2xx answer or an
     * empty body gives Resource.error.
     */
    fun <T> liveData(call: (ApiService) -> Call<T>): ResourceLiveData<T> = ResourceLiveData {
        // A fresh Call each load, because a Retrofit Call runs only once; execute() blocks the
        // loader thread, and service() is looked up each time, so a changed base URL takes effect.
        val response = call(ApiClientProvider.service()).execute()
        // The HttpException's message, such as "HTTP 404 ...", becomes the Resource.error message.
        if (!response.isSuccessful) throw HttpException(response)
        response.body() ?: throw IOException("Empty response from ${response.raw().request().url()}")
    }

    /**
     * Loads [liveData] (a [ResourceLiveData]) again; without [isRefresh] loaded data is reused.
     */
    fun <T> fetch(liveData: LiveData<Resource<T>>, isRefresh: Boolean) {
        (liveData as ResourceLiveData<T>).load(isRefresh)
    }
}

/**
 * Lets a screen write data.refresh(true). The LiveData must come from liveData(); any other
 * LiveData fails the cast in fetch() with ClassCastException.
 */
fun <T> LiveData<Resource<T>>.refresh(isRefresh: Boolean) = ApiRequests.fetch(this, isRefresh)
