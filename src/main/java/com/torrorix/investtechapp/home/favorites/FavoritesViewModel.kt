package com.torrorix.investtechapp.home.favorites

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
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

    private val favorites = ResourceLiveData { AppSession.favoritesDao().findAll(50).map(::toCompany) }

    fun getFavorites(): LiveData<Resource<List<Company>>> = favorites

    fun reload() = favorites.load(true)

    companion object {
        fun toCompany(favorite: Favorite) = Company(favorite.companyName, favorite.companyId, ticker = favorite.ticker)

        fun create(activity: FragmentActivity): FavoritesViewModel =
            ViewModelProvider(activity).get(FavoritesViewModel::class.java)
    }
}
