/*
 * Ties registrations to a LifecycleOwner by creating the listener objects in utils.listeners for
 * the event bus, preference changes and connectivity. The objects are not kept here, so creating
 * them is the whole call.
 */
package com.torrorix.investtechapp.utils.colors

import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import com.torrorix.investtechapp.utils.listeners.ConnectivityListener
import com.torrorix.investtechapp.utils.listeners.EventBusRegisterListener
import com.torrorix.investtechapp.utils.listeners.PrefsChangeRegisterListener
import org.greenrobot.eventbus.Subscribe

/**
 * Registrations bound to a screen's lifecycle (through the listeners in utils.listeners), so a
 * screen is never registered twice and never left registered.
 */
object EventBusHelper {
    /** On the event bus while started; a class without @Subscribe methods has nothing to register. */
    fun register(subscriber: LifecycleOwner) {
        // Reflection over the public methods, inherited ones included; greenrobot's register
        // throws for a class with no @Subscribe method, so such classes are skipped.
        if (subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBusRegisterListener(subscriber)
        }
    }

    /** A preference listener that is also its own owner gets both registrations. */
    fun register(listener: SharedPreferences.OnSharedPreferenceChangeListener, owner: LifecycleOwner) {
        // The preference listener is set up first, then the bus registration, which happens only
        // when the owner has @Subscribe methods.
        registerPreferenceListener(owner, listener)
        register(owner)
    }

    fun registerPreferenceListener(owner: LifecycleOwner, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        PrefsChangeRegisterListener(owner, listener)
    }

    fun observeConnectivity(owner: LifecycleOwner, onChange: (Boolean) -> Unit) {
        ConnectivityListener(owner, onChange)
    }
}
