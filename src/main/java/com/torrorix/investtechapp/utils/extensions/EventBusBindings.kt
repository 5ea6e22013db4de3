package com.torrorix.investtechapp.utils.extensions

import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import com.torrorix.investtechapp.utils.colors.EventBusHelper

fun bindEventBus(subscriber: LifecycleOwner) = EventBusHelper.register(subscriber)

fun bindPreferenceChangeListener(owner: LifecycleOwner, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
    EventBusHelper.registerPreferenceListener(owner, listener)
