/*
 * Reports network availability to a callback as true or false while the lifecycle owner is
 * started. The constructor gets a Context from the owner and fetches the ConnectivityManager. It
 * then builds a NetworkCallback whose onAvailable and onLost forward true and false, and only
 * after that observes the lifecycle. ON_START registers that one callback object and ON_STOP
 * unregisters it, so the same object is reused across each start and stop.
 */
package com.torrorix.investtechapp.utils.listeners

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.torrorix.investtechapp.utils.SdkVersion

class ConnectivityListener(lifecycleOwner: LifecycleOwner,
                           private val onConnectivityChange: ((Boolean) -> Unit)) :
    LifecycleObserver {

    private val connectivityManager: ConnectivityManager
    private val networkCallback: ConnectivityManager.NetworkCallback

    init {
        val context = lifecycleOwner.resolveContext()
        // The cast needs a non-null service, so the owner must be an Activity or a Fragment
        // already attached to a context.
        connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onConnectivityChange(true)
            }

            override fun onLost(network: Network) {
                onConnectivityChange(false)
            }
        }
        // Last: an owner that is already started registers the callback at once, which needs the
        // fields above.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun LifecycleOwner.resolveContext() =
        when (this) {
            is Activity -> this
            is Fragment -> context
            else -> null
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun registerReceiver() {
        // From Nougat on, the callback follows the system default network. Below it, the callback
        // hears about each cellular or Wi-Fi network that has internet capability.
        if (SdkVersion.isAtLeastNougat()) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            val builder: NetworkRequest.Builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun unregisterReceiver() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
