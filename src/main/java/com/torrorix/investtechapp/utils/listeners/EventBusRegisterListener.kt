/*
 * Subscribes the lifecycle owner itself to the default EventBus while it is started and removes it
 * on stop. The isRegistered checks mean a repeated start does not register twice and a stop
 * without a start does nothing.
 */
package com.torrorix.investtechapp.utils.listeners

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus

class EventBusRegisterListener(private val lifecycleOwner: LifecycleOwner) :
    LifecycleObserver {

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(lifecycleOwner)) {
            EventBus.getDefault().register(lifecycleOwner)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(lifecycleOwner)) {
            EventBus.getDefault().unregister(lifecycleOwner)
        }
    }
}
