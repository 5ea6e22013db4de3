/*
 * Application subclass that publishes itself as instance and then sets up app-wide services in
 * order: first the session store, which every accessor of AppSession needs, then debug logging,
 * Firebase and the notification channels. The database is not opened here.
 */
package com.torrorix.investtechapp

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.FirebaseApp
import com.torrorix.investtechapp.database.AppDb
import com.torrorix.investtechapp.fcm.FirebaseMsgService
import timber.log.Timber

/**
 * The app's start: sets up the session store, logging, Firebase (from the settings in the
 * resources) and the notification channels before any screen runs.
 */
class InvestTechApp : Application() {

    /**
     * Built on first access, when AppSession.database() or another caller first asks for it.
     */
    val database by lazy { AppDb.create(this) }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the later steps can already reach the instance.
        instance = this

        AppSession.init(this)

        // Plants the debug tree only when no tree is planted yet, so log lines are not printed
        // twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())

        FirebaseApp.initializeApp(this)
        FirebaseMsgService.createNotificationChannels(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }

    companion object {
        lateinit var instance: InvestTechApp
    }
}
