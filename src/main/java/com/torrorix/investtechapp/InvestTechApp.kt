package com.torrorix.investtechapp

import android.app.Application
import com.google.firebase.FirebaseApp
import com.torrorix.investtechapp.database.AppDb
import timber.log.Timber

/**
 * The app's start: sets up the session store, logging and Firebase (from the settings in the
 * resources) before any screen runs.
 */
class InvestTechApp : Application() {

    val database by lazy { AppDb.create(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this

        AppSession.init(this)

        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())

        FirebaseApp.initializeApp(this)
    }

    companion object {
        lateinit var instance: InvestTechApp
    }
}
