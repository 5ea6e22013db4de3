/*
 * Keeps a preferences change listener registered with the app-wide preferences from the owner's
 * ON_CREATE to ON_DESTROY, covering its whole life rather than just the started period. Since
 * addObserver replays past events, an owner that is already created still registers at once.
 */
package com.torrorix.investtechapp.utils.listeners

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.torrorix.investtechapp.AppSession

class PrefsChangeRegisterListener(
    lifecycleOwner: LifecycleOwner,
    private val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener
) : LifecycleObserver {

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun register() {
        AppSession.preferences().registerPrefsListener(prefsListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregister() {
        AppSession.preferences().unregisterPrefsListener(prefsListener)
    }
}
