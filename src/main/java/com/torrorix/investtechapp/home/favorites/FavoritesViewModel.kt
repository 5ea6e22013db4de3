package com.torrorix.investtechapp.home.favorites

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ResourceLiveData
import com.torrorix.investtechapp.home.models.Company

/**
 * The saved favourites, read from the database as companies.
 */
class FavoritesViewModel : ViewModel() {

    private val favorites = ResourceLiveData { AppSession.favoritesDao().findAll(50).map { it.toCompany() } }

    fun getFavorites(): LiveData<Resource<List<Company>>> = favorites

    fun reload() = favorites.load(true)

    companion object {
        fun create(activity: FragmentActivity): FavoritesViewModel =
            ViewModelProvider(activity).get(FavoritesViewModel::class.java)
    }
}
