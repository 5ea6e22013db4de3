package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

/**
 * Posted when a company is added to or removed from the favourites.
 */
@Keep
data class FavoriteChangedEvent(val from: String) : FavoritesReloadEvent()
