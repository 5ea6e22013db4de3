/*
 * Turns orientation sensor readings into portrait, landscape or undefined values and passes
 * changes to a callback after a short debounce. The listener observes the given lifecycle from
 * construction. It enables the sensor on resume when orientation can be detected and disables it
 * on pause, and detachLifecycle ends that link.
 */
package com.torrorix.investtechapp.utils.listeners

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import timber.log.Timber

class OrientationChangeListener(
    context: Context,
    private val lifecycle: Lifecycle,
    private val onOrientationChange: (Int) -> Unit
) : OrientationEventListener(context), LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    private val debounceMillis = 300L

    private var lastOrientation = -1
    private var lastChangeTime = 0L

    fun detachLifecycle() {
        lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disableListener() {
        Timber.d("disableListener() called")
        disable()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun enableListener() {
        if (canDetectOrientation()) {
            Timber.d("enableListener() called")
            enable()
        }
    }

    override fun onOrientationChanged(orientation: Int) {

        val newOrientation = classifyOrientation(orientation)
        // A change fires only when a second differing reading arrives within 300 ms of the one
        // that opened the window. For example, a differing reading at 1000 ms opens it, one at
        // 1200 ms fires, and one at 1400 ms reopens it instead. Because lastOrientation starts at
        // -1, the first reading always counts as a change.
        if (lastOrientation != newOrientation) {
            if (lastChangeTime + debounceMillis > System.currentTimeMillis()) {
                lastOrientation = newOrientation
                onOrientationChange(newOrientation)
                return
            }
            lastChangeTime = System.currentTimeMillis()
        }
    }

    // 0 when unknown, 1 near the 0° position, 2 otherwise
    private fun classifyOrientation(orientation: Int) =
        when {
            orientation == ORIENTATION_UNKNOWN -> Configuration.ORIENTATION_UNDEFINED
            orientation in 0..45 || orientation in 315..359 -> Configuration.ORIENTATION_PORTRAIT
            else -> Configuration.ORIENTATION_LANDSCAPE
        }
}
