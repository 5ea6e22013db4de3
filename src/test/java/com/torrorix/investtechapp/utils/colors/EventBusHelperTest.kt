/*
 * Checks EventBusHelper with lifecycle owners built here instead of real screens. A subscriber
 * registered twice receives sticky events only while started, including one posted before it
 * registered, and receives nothing once destroyed. A preference listener with no @Subscribe
 * methods is tied to its owner's lifecycle in the same way. Screen records what it receives, and
 * each test moves its LifecycleRegistry by hand.
 */
package com.torrorix.investtechapp.utils.colors

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.ThemeManager.ThemeMode
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

open class Screen : LifecycleOwner {
    /**
     * LifecycleRegistry starts in INITIALIZED, so a new screen counts as not started until a test
     * sets its state.
     */
    val registry = LifecycleRegistry(this)
    val received = mutableListOf<Any>()
    override fun getLifecycle(): Lifecycle = registry
}

/** An event of this test's own, so that no screen left by another test consumes it. */
data class ReloadEvent(val from: String)

class SubscriberScreen : Screen() {
    @Subscribe(sticky = true)
    fun onReload(event: ReloadEvent) {
        received += event.from
    }
}

class SettingsScreen : Screen(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // A null key is recorded as an empty string.
        received += key ?: ""
    }
}

@RunWith(RobolectricTestRunner::class)
class EventBusHelperTest {
    @After
    fun clearBus() = org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun stickyEventsReachAScreenOnlyWhileItIsStarted() {
        EventBus.post(ReloadEvent("before"))
        val screen = SubscriberScreen()
        EventBusHelper.register(screen)
        // Registering twice must neither throw nor deliver twice; the list later holds each event
        // once.
        EventBusHelper.register(screen) // e.g. a fragment attached again
        // Nothing arrives while the owner is only INITIALIZED, not even the sticky event.
        assertEquals(emptyList<Any>(), screen.received)

        screen.registry.currentState = Lifecycle.State.STARTED
        EventBus.post(ReloadEvent("started"))
        // "before" is the sticky event handed over once the owner started; "started" arrives as it
        // is posted.
        assertEquals(listOf("before", "started"), screen.received)

        screen.registry.currentState = Lifecycle.State.DESTROYED
        EventBus.post(ReloadEvent("after"))
        // After DESTROYED, nothing more is delivered.
        assertEquals(listOf("before", "started"), screen.received)
    }

    @Test
    fun preferenceListenerWithoutSubscriptionsIsBoundToItsScreen() {
        val screen = SettingsScreen()
        EventBusHelper.register(screen, screen) // SettingsFragment: no @Subscribe method, no crash
        // Setting RESUMED passes through STARTED, because LifecycleRegistry moves through the
        // states one step at a time.
        screen.registry.currentState = Lifecycle.State.RESUMED

        ThemePreferences.save(ThemeMode.DARK)
        // Saving the theme writes the key_theme preference, which reaches the listener while its
        // owner is active.
        assertEquals(listOf("key_theme"), screen.received)

        screen.registry.currentState = Lifecycle.State.DESTROYED
        AppSession.preferences().setLanguage("nb")
        // The language change after DESTROYED is not delivered, so the list is unchanged.
        assertEquals(listOf("key_theme"), screen.received)
    }
}
