/*
 * Carries no data: its type alone is the request, and the alias at the end lets code use the
 * shorter name.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

/**
 * Asks the host's subscription handler to restore purchases; MainActivity and
 * SubscriptionContainerActivity subscribe to it as RestorePurchasesEvent.
 */
@Keep
class InAppRestorePurchasesEvent

typealias RestorePurchasesEvent = InAppRestorePurchasesEvent
