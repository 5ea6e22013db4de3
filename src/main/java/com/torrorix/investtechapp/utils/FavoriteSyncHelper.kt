/*
 * Stores the "favorite_added" flag in AppSession's store in the background through apply(); the
 * context given to getInstance is ignored.
 */
package com.torrorix.investtechapp.utils

import android.content.Context
import com.torrorix.investtechapp.AppSession

/** Records in the session whether the last favourite change added one, for the next sync. */
object FavoriteSyncHelper {
    fun getInstance(context: Context?) = this

    fun setFavoriteAdded(added: Boolean) = AppSession.store.edit().putBoolean("favorite_added", added).apply()
}
