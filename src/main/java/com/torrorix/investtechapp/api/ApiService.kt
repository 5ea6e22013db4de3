/*
 * Declares the backend's HTTP calls as Retrofit Call factories. Most calls take the market and
 * language, and Kotlin default arguments fill them from AppSession at the moment of each call, so
 * a new market applies to the next request without rebuilding the client. GET calls send their
 * parameters in the query string; the POST calls send them as a form-encoded body. Callers either
 * enqueue a call, getting callbacks on the main thread, or run it through ApiRequests.liveData on
 * a loader thread.
 */
package com.torrorix.investtechapp.api

import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.search.models.SearchResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

// The selected market and language, read again at every call that leaves them out.
internal fun selectedMarket(): String = AppSession.preferences().marketCode

/**
 * The stored language code, or else the device's language.
 */
internal fun selectedLanguage(): String = AppSession.preferences().language()

/**
 * The backend's calls. Paths are relative to [ApiClientProvider.baseUrl].
 */
interface ApiService {

    // For example, with stored market code X and no stored language on an English device, home()
    // requests home.php?market=X&lang=en.
    @GET("home.php")
    fun home(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<HomeResponse>

    @GET("market_commentary.php")
    fun marketCommentary(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<MarketCommentaryResponse>

    @GET("todays_signals.php")
    fun todaysSignals(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<TodaysSignalsResponse>

    @GET("indices_analysis.php")
    fun indicesAnalysis(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<IndicesAnalysisResponse>

    @GET("indices_evaluation.php")
    fun indicesEvaluation(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<IndicesEvaluationResponse>

    @GET("top20.php")
    fun top20(
        @Query("market") market: String = selectedMarket(),
        @Query("lang") lang: String = selectedLanguage()
    ): Call<Top20Response>

    // Takes the language only; no market is sent.
    @GET("webtv.php")
    fun webTv(@Query("lang") lang: String = selectedLanguage()): Call<WebTvResponse>

    // Only the language has a default; the caller must give the company id.
    @GET("company.php")
    fun companyChart(
        @Query("CompanyID") companyId: String,
        @Query("lang") lang: String = selectedLanguage()
    ): Call<ChartResponse>

    // Neither parameter has a default, so the caller passes the market code explicitly. The answer
    // is a bare JSON list.
    @GET("search.php")
    fun search(
        @Query("text") text: String,
        @Query("market") marketCode: String
    ): Call<List<SearchResult>>

    // Takes no parameters; the answer is the market list described in MarketsResponse.
    @GET("markets.php")
    fun markets(): Call<MarketsResponse>

    // @FormUrlEncoded is required for @Field parameters; the email, market and language go in the
    // body.
    @FormUrlEncoded
    @POST("newsletter_subscribe.php")
    fun subscribeNewsletter(
        @Field("email") email: String,
        @Field("market") market: String = selectedMarket(),
        @Field("lang") lang: String = selectedLanguage()
    ): Call<Unit>

    // Sends only the email.
    @FormUrlEncoded
    @POST("newsletter_unsubscribe.php")
    fun unsubscribe(@Field("email") email: String): Call<Unit>

    // The password field is sent exactly as passed in; nothing in this call transforms it.
    @FormUrlEncoded
    @POST("login.php")
    fun login(
        @Field("username") username: String,
        @Field("password") passwordMD5: String
    ): Call<LoginResponse>

    // Sends the same two form fields as login.
    @FormUrlEncoded
    @POST("websubs_check.php")
    fun checkSubscription(
        @Field("username") username: String,
        @Field("password") passwordMD5: String
    ): Call<WebSubsCheckResponse>
}
