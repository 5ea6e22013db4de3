/*
 * Writes chart-screen events (favourites, notes, shares, the favourites limit and screen views) as
 * Timber info lines that start with "analytics:".
 */
package com.torrorix.investtechapp.utils

import android.app.Activity
import android.content.Context
import timber.log.Timber

/** Chart-screen analytics. No analytics service is linked: the events are logged. */
object AnalyticsTracker {
    /**
     * The context is ignored; every caller gets the same object.
     */
    fun getInstance(context: Context?) = this

    fun trackFavorite(companyId: String, added: Boolean) = Timber.i("analytics: favorite $companyId added: $added")
    fun trackNoteSaved(companyId: String) = Timber.i("analytics: note saved $companyId")
    fun trackShare(companyId: String) = Timber.i("analytics: share $companyId")
    fun trackFavoritesLimitReached() = Timber.i("analytics: favorites limit reached")
    /**
     * The screen is named by the activity's simple class name.
     */
    fun trackScreen(activity: Activity) = Timber.i("analytics: screen ${activity.javaClass.simpleName}")
}
