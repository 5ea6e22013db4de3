/*
 * Feeds one LiveData from two sources: the recent-search table, read synchronously when the text
 * is empty, and an asynchronous Retrofit search call otherwise. The current call is kept so that
 * the next search and onCleared can cancel it. The constructor runs an empty search, so the first
 * value observers see is the recent list.
 */
package com.torrorix.investtechapp.search

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.search.models.SearchResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Search results: the backend's matches for a text, or the recent searches for an empty one. A
 * newer search cancels the one still running, so only the latest text's results arrive.
 */
class SearchViewModel : ViewModel() {

    private val results = MutableLiveData<Resource<List<SearchResult>>>()
    /**
     * Holds the pending request, or the last finished one, on which cancel has no effect on
     * results.
     */
    private var call: Call<List<SearchResult>>? = null

    init {
        // Sets a value before any observer attaches, so the first observer gets the recent
        // searches at once.
        search("", "")
    }

    fun getResults(): LiveData<Resource<List<SearchResult>>> = results

    fun search(text: String, marketCode: String) {
        // Cancelling first, even for empty text, stops a late answer to an earlier text from
        // overwriting the recent list.
        call?.cancel()
        if (text.isEmpty()) {
            // Recent searches carry no price, which marks them as such (SearchResult.isFromRecentSearchDb)
            results.value = Resource.success(ArrayList(AppSession.database().getRecentSearchDao().findRecent(RECENT_LIMIT).map {
                SearchResult(ticker = it.ticker, companyId = it.companyId, countryCode = it.countryCode, companyName = it.companyName)
            }))
            return
        }
        // On Android, Retrofit's enqueue delivers its callbacks on the main thread, so
        // results.value can be set directly.
        call = ApiClientProvider.service().search(text, marketCode).apply {
            enqueue(object : Callback<List<SearchResult>> {
                override fun onResponse(call: Call<List<SearchResult>>, response: Response<List<SearchResult>>) {
                    // A successful response with a null body gives an empty list. A non-2xx
                    // response becomes an error made of its code and message, such as "404 Not
                    // Found".
                    results.value = if (response.isSuccessful) Resource.success(ArrayList(response.body() ?: emptyList()))
                    else Resource.error("${response.code()} ${response.message()}")
                }

                override fun onFailure(call: Call<List<SearchResult>>, t: Throwable) {
                    // Cancelled calls also end here and are dropped, so a superseded search leaves
                    // no error. Otherwise the exception message becomes the error, or the class
                    // name when there is no message.
                    if (!call.isCanceled) results.value = Resource.error(t.message ?: t.javaClass.simpleName)
                }
            })
        }
    }

    override fun onCleared() {
        // Stops a running request when the activity scope ends, so no callback posts to a cleared
        // ViewModel.
        call?.cancel()
    }

    companion object {
        private const val RECENT_LIMIT = 10

        fun create(activity: FragmentActivity) = ViewModelProvider(activity).get(SearchViewModel::class.java)
    }
}
