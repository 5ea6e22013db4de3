/*
 * Event carrying a source label and integer code, defaulting to "empty" and 0.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

@Keep
data class HomeReloadEvent(
    val from: String = "empty",
    val code: Int = 0
)
