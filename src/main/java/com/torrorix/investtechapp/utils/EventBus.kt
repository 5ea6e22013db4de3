/*
 * Posts every event to greenrobot's default bus as a sticky event, which replaces the kept event
 * of the same class; EventPublisher is a second name for the same call.
 */
package com.torrorix.investtechapp.utils

/**
 * The app's one poster. Every event is posted sticky, so a screen that registers later still gets
 * the latest event of each type.
 */
object EventBus {
    fun post(event: Any) = org.greenrobot.eventbus.EventBus.getDefault().postSticky(event)
}

object EventPublisher {
    fun post(event: Any) = EventBus.post(event)
}
