/*
 * Sends the username and password digest to the backend's login call and answers through
 * LoginCallback: HTTP errors and empty bodies become onError, anything else onSuccess with whether
 * the account is a web subscriber. One lazily built instance serves every caller.
 */
package com.torrorix.investtechapp.utils

import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.LoginResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * The web subscriber login on the backend. The password goes as its MD5 hex digest.
 */
class LoginService private constructor() {

    interface LoginCallback {
        fun onError(throwable: Throwable?)
        fun onSuccess(webSubscriber: Boolean)
    }

    fun login(username: String, md5Hex: String, callback: LoginCallback) {
        // enqueue runs the request off the calling thread; Retrofit on Android delivers the
        // callbacks on the main thread.
        ApiClientProvider.service().login(username, md5Hex).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val body = response.body()
                // Only the text "1" counts as a web subscriber; any other value gives false.
                when {
                    // An unsuccessful status carries no body, so it is checked first and reported
                    // as an HttpException holding the response.
                    !response.isSuccessful -> callback.onError(HttpException(response))
                    body == null -> callback.onError(IOException("Empty login response"))
                    else -> callback.onSuccess(body.webSubscriber == "1")
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                callback.onError(t)
            }
        })
    }

    companion object {
        /**
         * lazy is synchronized by default, so only one instance is ever built.
         */
        val instance: LoginService by lazy { LoginService() }
    }
}
