/*
 * Gathers three AppSession keys into one set for callers that check the chart type.
 */
package com.torrorix.investtechapp.utils

import com.torrorix.investtechapp.AppSession

object PreferenceStore {
    /** The stored keys that decide which chart type a user gets (see AppSession.isPremium). */
    fun chartTypeKeys() = setOf(
        AppSession.KEY_ADVANCED_CHARTS_UNLOCKED, AppSession.KEY_UNLOCK_ALL_UNLOCKED, AppSession.KEY_WEB_SUBSCRIBER)
}
