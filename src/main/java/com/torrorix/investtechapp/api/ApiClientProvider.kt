/*
 * Builds and caches the one Retrofit ApiService. service() works out the base URL on every call,
 * from the system property or else the string resource, and rebuilds the client only when that URL
 * differs from the one the cached client was built for. The method is synchronized, so two threads
 * cannot build clients at once. get() is an alias.
 */
package com.torrorix.investtechapp.api

import android.os.Handler
import android.os.Looper
import com.torrorix.investtechapp.InvestTechApp
import com.torrorix.investtechapp.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app. service() and get() both return the same [ApiService].
 */
object ApiClientProvider {

    /**
     * System property that overrides the base URL in R.string.api_base_url at run time; tests and
     * the start command set it to the backend stand-in.
     */
    const val BASE_URL_PROPERTY = "investtech.api.baseUrl"

    private var clientUrl: String? = null
    private var apiService: ApiService? = null

    fun baseUrl(): String {
        // A blank property ("" or spaces) is ignored and the resource value is used.
        val url = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: InvestTechApp.instance.getString(R.string.api_base_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * The client is rebuilt when the base URL has changed since the last call. Callbacks of
     * enqueued calls run on the main thread.
     */
    @Synchronized
    fun service(): ApiService {
        val url = baseUrl()
        if (apiService == null || url != clientUrl) {
            // Only enqueue() callbacks go through this executor; execute() returns on the calling
            // thread.
            val mainHandler = Handler(Looper.getMainLooper())
            apiService = Retrofit.Builder()
                .baseUrl(url)
                .callbackExecutor { mainHandler.post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            clientUrl = url
        }
        // Never null here, because the block above assigns it whenever it was null.
        return apiService!!
    }

    fun get(): ApiService = service()
}
