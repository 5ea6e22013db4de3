/*
 * Holds the favourites for an activity's screens. It reads up to 50 stored favourites through the
 * DAO and maps each one to a Company. create scopes the ViewModel to the activity, so every
 * fragment of that activity shares one list and its reload.
 */
package com.torrorix.investtechapp.home.favorites

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ResourceLiveData
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.home.models.Company

/**
 * The saved favourites, read from the database as companies.
 */
class FavoritesViewModel : ViewModel() {

    // A screen recreated (rotated) observes anew and reads the list again: a row swiped away since
    // the last load is gone from the database but not from the loaded data.
    private val favorites = object : ResourceLiveData<List<Company>>({ AppSession.favoriteDao().findAll(50).map(::toCompany) }) {
        override fun observe(owner: LifecycleOwner, observer: Observer<in Resource<List<Company>>>) {
            // A null value means nothing has loaded yet, so the first observer gets no forced
            // reload. Once a value exists, every new observer triggers load(true) before it
            // attaches.
            if (value != null) load(true)
            super.observe(owner, observer)
        }
    }

    fun getFavorites(): LiveData<Resource<List<Company>>> = favorites

    /**
     * Forces a fresh database read. Observers get the new list through the same LiveData.
     */
    fun reload() = favorites.load(true)

    companion object {
        // Only the name, id and ticker are stored with a favourite. Every other Company field
        // keeps its default.
        fun toCompany(favorite: Favorite) = Company(favorite.companyName, favorite.companyId, ticker = favorite.ticker)

        fun create(activity: FragmentActivity): FavoritesViewModel =
            ViewModelProvider(activity).get(FavoritesViewModel::class.java)
    }
}
