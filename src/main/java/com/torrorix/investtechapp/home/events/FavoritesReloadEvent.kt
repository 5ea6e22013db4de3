package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

/**
 * Tells the favourites screen to load its list again. A [FavoriteChangedEvent] is one too.
 */
@Keep
open class FavoritesReloadEvent
