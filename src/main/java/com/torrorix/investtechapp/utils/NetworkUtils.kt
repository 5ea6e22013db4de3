/*
 * Reports connectivity from the active network's info, with overloads for a given context, the
 * application instance and a Context extension.
 */
package com.torrorix.investtechapp.utils

import android.content.Context
import android.net.ConnectivityManager
import com.torrorix.investtechapp.InvestTechApp

/**
 * Whether the device has a network connection
 */
object NetworkUtils {
    /**
     * No active network gives null, which the == true comparison turns into false.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo?.isConnected == true

    fun isNetworkAvailable(): Boolean = isNetworkAvailable(InvestTechApp.instance)

    fun isOnline(): Boolean = isNetworkAvailable()
}

fun Context.isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(this)
